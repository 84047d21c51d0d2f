/** Stand-in for the Ralnetia server and its MaxL client library, which can't be had here: only
    what the native library maxljni calls. Not part of the product. **/
#include <string>

struct RalMessage { int level, number; std::string text; };

/** the client library's instance number **/
int ral_start();
/** logs out every session **/
void ral_stop();
/** the new session's number, 0 when the login failed **/
int ral_login(const std::string &user, const std::string &pwd, const std::string &server);
/** 0, or 1 on error **/
int ral_logout(int session);
int ral_exec(int session, const std::string &statement);
bool ral_next_message(int session, RalMessage *message);
void ral_result_size(int session, int *rows, int *cols);
const char *ral_column_name(int session, int col);
const char *ral_column_type(int session, int col);
const char *ral_cell(int session, int row, int col);
/** the row the record cursor was on, -1 after the last **/
int ral_next_record(int session);
