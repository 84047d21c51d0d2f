/** Stand-in for the Ralnetia server and its MaxL client library, not part of the product: its data
    is read from stubs/ralnetia.txt. **/
#include "ralnetia.h"
#include <algorithm>
#include <deque>
#include <fstream>
#include <map>
#include <sstream>
#include <vector>

typedef std::vector<std::string> Row;
struct User { std::string pwd, privilege, resetDays; };
struct Session { std::string user; Row names; std::vector<Row> rows; size_t next; std::deque<RalMessage> messages; };

static std::map<std::string, User> users;
static std::vector<Row> databases;
/** session 0 holds the messages of the last failed login **/
static std::map<int, Session> sessions;
static int instances, lastSession;

static Session *find(int session) {
	auto s = sessions.find(session);
	return session > 0 && s != sessions.end() ? &s->second : NULL;
}

int ral_start() {
	if (instances == 0) {
		std::ifstream in("stubs/ralnetia.txt");
		std::string kind, a, b, c;
		while (in >> kind >> a >> b) {
			if (kind == "user" && in >> c) users[a] = {b, c, "0"};
			else databases.push_back({a, b});
		}
	}
	return ++instances;
}

void ral_stop() { sessions.clear(); }

int ral_login(const std::string &user, const std::string &pwd, const std::string &server) {
	if (!users.count(user) || users[user].pwd != pwd) {
		sessions[0].messages = {{3, 2001, "User " + user + " could not log in to server " + server}};
		return 0;
	}
	sessions[++lastSession].user = user;
	return lastSession;
}

int ral_logout(int session) { return session > 0 && sessions.erase(session) ? 0 : 1; }

int ral_exec(int session, const std::string &statement) {
	Session *s = find(session);
	if (!s) return 1;
	Row w;
	std::string word, line;
	std::istringstream in(statement);
	while (in >> word) {
		w.push_back(word);
		line += (line.empty() ? "" : " ") + word;
	}
	bool replace = line.rfind("create or replace ", 0) == 0;
	if (replace) w.erase(w.begin() + 1, w.begin() + 3);
	std::string name = w.size() > 2 ? w[2] : "";
	bool exists = users.count(name);
	int number = 1001;
	std::string text = "Statement executed: " + line;
	s->names.clear();
	s->rows.clear();
	s->next = 0;
	if (line == "display application") {
		s->names = {"application"};
		for (Row &d : databases)
			if (std::find(s->rows.begin(), s->rows.end(), Row{d[0]}) == s->rows.end()) s->rows.push_back({d[0]});
	} else if (line == "display database") {
		s->names = {"application", "database"};
		s->rows = databases;
	} else if (line == "display user" || line == "display privilege user") {
		s->names = {"user", line == "display user" ? "password_reset_days" : "privilege"};
		for (auto &u : users) s->rows.push_back({u.first, line == "display user" ? u.second.resetDays : u.second.privilege});
	} else if (line == "display session") {
		s->names = {"user", "session"};
		for (auto &t : sessions)
			if (t.first > 0) s->rows.push_back({t.second.user, std::to_string(t.first)});
	} else if (w.size() == 6 && w[0] == "create" && w[1] == "user") {
		if (exists && !replace) number = 2002, text = "User " + name + " already exists";
		else users[name] = {w[5].substr(1, w[5].size() - 2), "none", "0"};
	} else if ((w.size() == 6 && w[0] == "alter" && w[1] == "user" && w[3] == "set" && w[4] == "password_reset_days")
			|| (w.size() == 3 && w[0] == "drop" && w[1] == "user")) {
		if (!exists) number = 2003, text = "User " + name + " does not exist";
		else if (w[0] == "drop") users.erase(name);
		else users[name].resetDays = w[5];
	} else number = 2004, text = "Unknown statement [" + statement + "]";
	s->messages = {{number < 2000 ? 1 : 3, number, text}};
	return number < 2000 ? 0 : 1;
}

bool ral_next_message(int session, RalMessage *message) {
	auto s = sessions.find(session);
	if (s == sessions.end() || s->second.messages.empty()) return false;
	*message = s->second.messages.front();
	s->second.messages.pop_front();
	return true;
}

void ral_result_size(int session, int *rows, int *cols) {
	Session *s = find(session);
	*rows = s ? s->rows.size() : 0;
	*cols = s ? s->names.size() : 0;
}

const char *ral_column_name(int session, int col) { return find(session)->names[col].c_str(); }

const char *ral_column_type(int, int) { return "string"; }

const char *ral_cell(int session, int row, int col) { return find(session)->rows[row][col].c_str(); }

int ral_next_record(int session) {
	Session *s = find(session);
	return s && s->next < s->rows.size() ? s->next++ : -1;
}
