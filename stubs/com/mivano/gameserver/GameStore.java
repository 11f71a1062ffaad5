// Stand-in for the game's servers (not rebuilt): the web service's operations over users, friends, challenges, random-match requests, matches and history kept in memory.
package com.mivano.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * One method per SOAP operation of WebServicesCalls. Each takes the JSON of the request's one
 * property and answers a Respuesta: {exito, explicacion_error, error_code, data}, where data is a
 * string (JSON payloads are encoded into it). Error codes are those of Respuesta.ErrorCodeType.
 *
 * A user is known by the lower-cased user_name (its userid) and proves itself with the token
 * handed out at registration; a request whose user_name/token do not match gets error 2, which
 * makes the app log out. Dates are sent as epoch milliseconds (JSON numbers).
 */
final class GameStore {

	// Respuesta.ErrorCodeType values
	static final int ERROR_UNKNOWN = -1000;
	static final int USER_PREVIOUSLY_REGISTERED = 1;
	static final int USER_NOT_EXISTS = 2;
	static final int PROBLEM_FINDING_OPPONENT = 3;
	static final int REQUIRED_FIELDS_MISSING = 4;
	static final int PROBLEM_CREATING_RANDOM_MATCH = 5;
	static final int SENDING_EMAIL = 6;
	static final int EMAIL_IN_USE = 7;
	static final int USER_PREVIOUSLY_REGISTERED_RECOVERABLE = 8;
	static final int USER_WITHOUT_DEVICE = 9;
	static final int FRIEND_NOT_EXISTS = 10;
	static final int USER_NOT_CONNECTED_LONGTIMEAGO = 11;
	static final int USERFB_HAS_OTHER_USER_NAME = 12;

	static final int NEW_USER_RATING = 1000;
	static final int RATING_K = 32;
	static final int LOGOS_PER_MATCH = 10;
	static final int SECONDS_PER_TURN = 15;
	/** Hours the app may wait before sending its device data again (saveDeviceData reply). */
	static final int DEVICE_DATA_LIFESPAN_HOURS = 24;

	/** What one call answers. */
	static final class Reply {
		final boolean exito;
		final int errorCode;
		final String explanation;
		final String data;

		Reply(boolean exito, int errorCode, String explanation, String data) {
			this.exito = exito;
			this.errorCode = errorCode;
			this.explanation = explanation;
			this.data = data;
		}

		String toJson() {
			JsonObject json = new JsonObject();
			json.addProperty("exito", exito);
			json.addProperty("explicacion_error", explanation);
			json.addProperty("error_code", errorCode);
			if (data != null)
				json.addProperty("data", data);
			return json.toString();
		}
	}

	private static Reply ok(String data) {
		return new Reply(true, -1, "", data);
	}

	private static Reply fail(int code, String explanation) {
		return new Reply(false, code, explanation, null);
	}

	private static Reply fail(int code, String explanation, String data) {
		return new Reply(false, code, explanation, data);
	}

	static final class User {
		final String userid;
		final String userName;
		final long creationDate = Instant.now().toEpochMilli();
		String token;
		String email = "";
		boolean facebookRegistered;
		String facebookId;
		String appVersion;
		int rating = NEW_USER_RATING;
		int maxRating = NEW_USER_RATING;
		String country;
		String profileImage;
		int wins;
		int losses;
		String deviceId;
		String recoveryCode;
		final Set<String> friends = new LinkedHashSet<String>();

		User(String userName) {
			this.userName = userName;
			this.userid = key(userName);
		}

		/** Usuario as another player sees it. */
		JsonObject publicJson() {
			JsonObject json = new JsonObject();
			json.addProperty("userid", userid);
			json.addProperty("user_name", userName);
			json.addProperty("facebook_registered", facebookRegistered);
			json.addProperty("app_version", appVersion);
			json.addProperty("rating", rating);
			json.addProperty("max_rating", maxRating);
			json.addProperty("countryISOCODE", country);
			json.addProperty("profile_image", profileImage);
			json.addProperty("hasAvatarSaved", profileImage != null && !profileImage.isEmpty());
			JsonObject stats = new JsonObject();
			stats.addProperty("wins", wins);
			stats.addProperty("losses", losses);
			json.add("stats", stats);
			return json;
		}

		/** Usuario as the user itself gets it (with token and e-mail). */
		JsonObject ownJson() {
			JsonObject json = publicJson();
			json.addProperty("token", token);
			json.addProperty("email", email);
			json.addProperty("facebook_id", facebookId);
			return json;
		}

		/** Friend as getFriends / findFriend send it. */
		JsonObject friendJson() {
			JsonObject json = new JsonObject();
			json.addProperty("user_name", userName);
			json.addProperty("profile_image", profileImage);
			json.addProperty("countryISOCODE", country);
			return json;
		}
	}

	static final class Match {
		final String id;
		final String tokenmatch;
		final long creationDate = Instant.now().toEpochMilli();
		final String user1;
		final String user2;
		final List<String> logos;
		final int secondsTurn;
		final boolean random;
		boolean active = true;

		Match(String id, String tokenmatch, String user1, String user2, List<String> logos, int secondsTurn, boolean random) {
			this.id = id;
			this.tokenmatch = tokenmatch;
			this.user1 = user1;
			this.user2 = user2;
			this.logos = logos;
			this.secondsTurn = secondsTurn;
			this.random = random;
		}
	}

	static final class HistoryEntry {
		String id;
		String tokenmatch;
		long creationDate;
		String userName1;
		String userName2;
		String userid1;
		String userid2;
		int aciertos1;
		int aciertos2;
		final Set<String> reportedBy = new LinkedHashSet<String>();

		JsonObject toJson() {
			JsonObject json = new JsonObject();
			json.addProperty("_id", id);
			json.addProperty("tokenmatch", tokenmatch);
			json.addProperty("creation_date", creationDate);
			json.addProperty("user_name1", userName1);
			json.addProperty("user_name2", userName2);
			json.addProperty("userid1", userid1);
			json.addProperty("userid2", userid2);
			json.addProperty("aciertos1", aciertos1);
			json.addProperty("aciertos2", aciertos2);
			return json;
		}
	}

	/** A challenge sent and not yet accepted. */
	static final class Challenge {
		final String challenger;
		final String challenged;
		final String server;

		Challenge(String challenger, String challenged, String server) {
			this.challenger = challenger;
			this.challenged = challenged;
			this.server = server;
		}
	}

	private interface Operation {
		Reply run(JsonObject request);
	}

	private final SecureRandom random = new SecureRandom();
	private final List<String> logoPool;
	private final String matchServerAddress;
	private final Predicate<String> connectedToMatchServer;
	private final Outbox outbox = new Outbox();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> pushIdByDevice = new HashMap<String, String>();
	private final List<Challenge> challenges = new ArrayList<Challenge>();
	/** userid -> serverURL it asked from, in order of arrival */
	private final LinkedHashMap<String, String> randomQueue = new LinkedHashMap<String, String>();
	private final Map<String, Match> matches = new HashMap<String, Match>();
	private final List<HistoryEntry> history = new ArrayList<HistoryEntry>();
	private final List<String> logs = new ArrayList<String>();

	GameStore(List<String> logoPool, String matchServerAddress, Predicate<String> connectedToMatchServer) {
		this.logoPool = new ArrayList<String>(logoPool);
		this.matchServerAddress = matchServerAddress;
		this.connectedToMatchServer = connectedToMatchServer;
	}

	Outbox getOutbox() {
		return outbox;
	}

	/** Runs one operation with the request's properties; null for an unknown operation. */
	synchronized Reply call(String op, Map<String, String> properties) {
		switch (op) {
		case "checkCredentials":
			return run(properties, "check_credentials_object", this::checkCredentials);
		case "register":
			return run(properties, "register_info", this::register);
		case "getFriends":
			return run(properties, "user_object", this::getFriends);
		case "removeFriend":
			return run(properties, "friend_object", this::removeFriend);
		case "findFriend":
			return run(properties, "friend_search_object", this::findFriend);
		case "sendRecoveryCode":
			return run(properties, "recoverycode_object", this::sendRecoveryCode);
		case "checkRecoveryCode":
			return run(properties, "recovery_object", this::checkRecoveryCode);
		case "updateUserInfo":
			return run(properties, "user_info", this::updateUserInfo);
		case "savePlayedMatch":
			return run(properties, "active_match_stats", this::savePlayedMatch);
		case "getHistoricalMatches":
			return run(properties, "user_object", this::getHistoricalMatches);
		case "randomMatchRequest":
			return run(properties, "random_match_object", this::randomMatchRequest);
		case "removeRandomMatchRequest":
			return run(properties, "random_match_object", this::removeRandomMatchRequest);
		case "removeMatch":
			return run(properties, "match_info", this::removeMatch);
		case "challengeLocalFriend":
			return run(properties, "challenge_object", this::challengeLocalFriend);
		case "challengeFbFriend":
			return run(properties, "challenge_object", this::challengeFbFriend);
		case "acceptChallenge":
			return run(properties, "create_challenge_object", this::acceptChallenge);
		case "saveDeviceData":
			return run(properties, "device_data_object", this::saveDeviceData);
		case "rematchStart":
			return run(properties, "rematch_info", this::rematchStart);
		case "logInfo":
			return run(properties, "log_info", this::logInfo);
		default:
			return null;
		}
	}

	private Reply run(Map<String, String> properties, String property, Operation operation) {
		String text = properties.get(property);
		if (text == null)
			return fail(REQUIRED_FIELDS_MISSING, "Missing parameter " + property);
		JsonElement json;
		try {
			json = JsonParser.parseString(text);
		} catch (RuntimeException e) {
			return fail(REQUIRED_FIELDS_MISSING, "Parameter " + property + " is not JSON");
		}
		if (!json.isJsonObject())
			return fail(REQUIRED_FIELDS_MISSING, "Parameter " + property + " is not a JSON object");
		return operation.run(json.getAsJsonObject());
	}

	// ---- users

	private Reply checkCredentials(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		String deviceId = str(request, "device_id");
		if (deviceId != null)
			user.deviceId = deviceId;
		if (notEmpty(str(request, "countryISOCODE")))
			user.country = str(request, "countryISOCODE");
		if (notEmpty(str(request, "app_version")))
			user.appVersion = str(request, "app_version");
		JsonObject data = new JsonObject();
		data.add("usuario", user.ownJson());
		if (bool(request, "need_server_info"))
			data.addProperty("servidor", matchServerAddress);
		return ok(data.toString());
	}

	private Reply register(JsonObject request) {
		String userName = str(request, "user_name");
		if (!notEmpty(userName))
			return fail(REQUIRED_FIELDS_MISSING, "user_name is required");
		boolean facebook = bool(request, "facebook_registered");
		String facebookId = str(request, "facebook_id");
		if (facebook && notEmpty(facebookId)) {
			User owner = userWithFacebookId(facebookId);
			if (owner != null) {
				if (!owner.userid.equals(key(userName)))
					return fail(USERFB_HAS_OTHER_USER_NAME, "This Facebook account is registered as " + owner.userName, owner.userName);
				// the Facebook account's own name: the owner signs in again
				if (str(request, "device_id") != null)
					owner.deviceId = str(request, "device_id");
				return ok(owner.ownJson().toString());
			}
		}
		User existing = users.get(key(userName));
		if (existing != null) {
			if (!facebook && notEmpty(existing.email))
				return fail(USER_PREVIOUSLY_REGISTERED_RECOVERABLE, "User previously registered; it can be recovered by e-mail", userName);
			return fail(USER_PREVIOUSLY_REGISTERED, "User previously registered", userName);
		}
		User user = new User(userName);
		user.token = newToken();
		user.facebookRegistered = facebook;
		user.facebookId = facebook ? facebookId : null;
		user.appVersion = str(request, "app_version");
		user.country = str(request, "countryISOCODE");
		user.profileImage = str(request, "profile_image");
		user.deviceId = str(request, "device_id");
		users.put(user.userid, user);
		return ok(user.ownJson().toString());
	}

	private Reply sendRecoveryCode(JsonObject request) {
		User user = users.get(key(str(request, "user_name")));
		if (user == null)
			return fail(USER_NOT_EXISTS, "User does not exist");
		if (!notEmpty(user.email))
			return fail(SENDING_EMAIL, "The user has no e-mail to send the code to");
		user.recoveryCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
		outbox.mail(user.userName, user.email, user.recoveryCode);
		return ok(null);
	}

	private Reply checkRecoveryCode(JsonObject request) {
		User user = users.get(key(str(request, "user_name")));
		if (user == null)
			return fail(USER_NOT_EXISTS, "User does not exist");
		String code = str(request, "recovery_code");
		if (user.recoveryCode == null || code == null || !user.recoveryCode.equals(code.trim()))
			return fail(ERROR_UNKNOWN, "Recovery code is invalid");
		user.recoveryCode = null;
		// the recovered account gets a new token: the device that had it is signed out
		user.token = newToken();
		return ok(user.ownJson().toString());
	}

	private Reply updateUserInfo(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		String email = str(request, "email");
		if (notEmpty(email)) {
			for (User other : users.values()) {
				if (other != user && email.equalsIgnoreCase(other.email))
					return fail(EMAIL_IN_USE, "Email is being used by another user");
			}
		}
		if (email != null)
			user.email = email;
		if (notEmpty(str(request, "profile_image")))
			user.profileImage = str(request, "profile_image");
		if (notEmpty(str(request, "countryISOCODE")))
			user.country = str(request, "countryISOCODE");
		if (notEmpty(str(request, "app_version")))
			user.appVersion = str(request, "app_version");
		return ok(user.ownJson().toString());
	}

	private Reply saveDeviceData(JsonObject request) {
		String pushId = str(request, "push_id");
		if (!notEmpty(pushId))
			return fail(REQUIRED_FIELDS_MISSING, "push_id is required");
		String deviceId = str(request, "device_id");
		pushIdByDevice.put(deviceId != null ? deviceId : "", pushId);
		return ok(String.valueOf(DEVICE_DATA_LIFESPAN_HOURS));
	}

	private Reply logInfo(JsonObject request) {
		String line = str(request, "user_name") + ": " + str(request, "log");
		logs.add(line);
		System.out.println("gameserver: log from " + line);
		return ok(null);
	}

	// ---- friends

	private Reply getFriends(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		JsonArray friends = new JsonArray();
		for (String friendId : user.friends) {
			User friend = users.get(friendId);
			if (friend != null)
				friends.add(friend.friendJson());
		}
		return ok(friends.toString());
	}

	private Reply findFriend(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		User found = users.get(key(str(request, "user_name_search")));
		if (found == null || found == user)
			return ok(null);
		user.friends.add(found.userid);
		return ok(found.friendJson().toString());
	}

	private Reply removeFriend(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		String name = str(request, "user_name_of_friend");
		if (!notEmpty(name))
			return fail(REQUIRED_FIELDS_MISSING, "user_name_of_friend is required");
		user.friends.remove(key(name));
		User friend = users.get(key(name));
		return ok(friend != null ? friend.userName : name);
	}

	// ---- challenges

	private Reply challengeLocalFriend(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		return challenge(user, users.get(key(str(request, "user_name_oponente"))), str(request, "server"));
	}

	private Reply challengeFbFriend(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		String facebookId = str(request, "facebook_id_oponente");
		return challenge(user, notEmpty(facebookId) ? userWithFacebookId(facebookId) : null, str(request, "server"));
	}

	private Reply challenge(User challenger, User challenged, String server) {
		if (challenged == null)
			return fail(FRIEND_NOT_EXISTS, "This user does not exist");
		if (challenged == challenger)
			return fail(PROBLEM_FINDING_OPPONENT, "A user cannot challenge itself");
		if (!notEmpty(challenged.deviceId))
			return fail(USER_WITHOUT_DEVICE, "This user has no device to be told of the challenge");
		if (!notEmpty(server))
			return fail(REQUIRED_FIELDS_MISSING, "server is required");
		removeChallenge(challenger.userid, challenged.userid);
		challenges.add(new Challenge(challenger.userid, challenged.userid, server));

		JsonObject extra = new JsonObject();
		extra.addProperty("t", "");
		extra.addProperty("s", "");
		extra.addProperty("c", 0);
		extra.addProperty("gp", "");
		extra.addProperty("from_player_id", challenger.userName);
		extra.addProperty("server", server);
		extra.addProperty("testing", false);
		outbox.push(challenged.userName, pushIdByDevice.get(challenged.deviceId),
				challenger.userName + " challenges you!", extra.toString());

		JsonObject data = new JsonObject();
		data.addProperty("user_name", challenged.userName);
		data.addProperty("profile_image", challenged.profileImage);
		return ok(data.toString());
	}

	private Reply acceptChallenge(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		User challenger = users.get(key(str(request, "user_name_challenger")));
		if (challenger == null)
			return fail(FRIEND_NOT_EXISTS, "The challenger does not exist");
		Challenge challenge = removeChallenge(challenger.userid, user.userid);
		if (challenge == null)
			return fail(PROBLEM_FINDING_OPPONENT, "No challenge from " + challenger.userName);
		if (!connectedToMatchServer.test(challenger.userid))
			return fail(USER_NOT_CONNECTED_LONGTIMEAGO, "The challenger is not connected");
		return startMatch(user, challenger, SECONDS_PER_TURN, false);
	}

	private Challenge removeChallenge(String challenger, String challenged) {
		for (int i = 0; i < challenges.size(); i++) {
			Challenge challenge = challenges.get(i);
			if (challenge.challenger.equals(challenger) && challenge.challenged.equals(challenged))
				return challenges.remove(i);
		}
		return null;
	}

	// ---- random matches, rematches

	private Reply randomMatchRequest(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		// requests of players who left the match server can no longer be played
		randomQueue.keySet().removeIf(waiting -> !connectedToMatchServer.test(waiting));
		if (randomQueue.containsKey(user.userid))
			return new Reply(true, PROBLEM_CREATING_RANDOM_MATCH, "Already waiting for an opponent", waitingJson(user));
		for (String waiting : randomQueue.keySet()) {
			User opponent = users.get(waiting);
			if (opponent != null && opponent != user) {
				Reply reply = startMatch(user, opponent, SECONDS_PER_TURN, true);
				if (reply.exito)
					randomQueue.remove(waiting);
				return reply;
			}
		}
		randomQueue.put(user.userid, str(request, "serverURL"));
		return ok(waitingJson(user));
	}

	private Reply removeRandomMatchRequest(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		randomQueue.remove(user.userid);
		return ok(null);
	}

	private Reply rematchStart(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		User opponent = users.get(key(str(request, "user_name_oponent")));
		if (opponent == null || opponent == user || !connectedToMatchServer.test(opponent.userid))
			return fail(PROBLEM_FINDING_OPPONENT, "Your opponent is not available");
		int seconds = integer(request, "seconds_turn");
		return startMatch(user, opponent, seconds > 0 ? seconds : SECONDS_PER_TURN, bool(request, "is_random"));
	}

	/** The app sends the match itself (its ActiveMatch): _id and tokenmatch name it, no user token. */
	private Reply removeMatch(JsonObject request) {
		Match match = matches.get(str(request, "_id"));
		if (match == null || !match.tokenmatch.equals(str(request, "tokenmatch")))
			return fail(ERROR_UNKNOWN, "No such match");
		match.active = false;
		return ok(null);
	}

	/** A new active match of current against opponent; data = CreatingMatch for current. */
	private Reply startMatch(User current, User opponent, int secondsTurn, boolean isRandom) {
		if (logoPool.isEmpty())
			return fail(PROBLEM_CREATING_RANDOM_MATCH, "The server has no logos to make a match of");
		List<String> logos = new ArrayList<String>(logoPool);
		Collections.shuffle(logos, random);
		logos = new ArrayList<String>(logos.subList(0, Math.min(LOGOS_PER_MATCH, logos.size())));
		byte[] id = new byte[12];
		random.nextBytes(id);
		StringBuilder hex = new StringBuilder();
		for (byte b : id)
			hex.append(String.format(Locale.US, "%02x", b));
		Match match = new Match(hex.toString(), newToken(), current.userid, opponent.userid, logos, secondsTurn, isRandom);
		matches.put(match.id, match);

		JsonObject json = new JsonObject();
		json.addProperty("_id", match.id);
		json.addProperty("tokenmatch", match.tokenmatch);
		json.addProperty("creation_date", match.creationDate);
		json.add("opponent", opponent.publicJson());
		json.add("current", current.ownJson());
		json.addProperty("active", true);
		JsonArray logoArray = new JsonArray();
		for (String logo : logos)
			logoArray.add(logo);
		json.add("logos", logoArray);
		json.addProperty("seconds_turn", secondsTurn);
		json.addProperty("is_random", isRandom);
		return ok(json.toString());
	}

	/** CreatingMatch of a request still waiting for an opponent. */
	private String waitingJson(User user) {
		JsonObject json = new JsonObject();
		json.add("current", user.ownJson());
		json.addProperty("active", false);
		json.add("logos", new JsonArray());
		json.addProperty("seconds_turn", SECONDS_PER_TURN);
		json.addProperty("is_random", true);
		return json.toString();
	}

	// ---- results and history

	/**
	 * Each player sends its own view (side 1 = sender). The sender's rating moves by Elo against
	 * the opponent's rating of the match; its win or loss is counted once per match. The match's
	 * history entry takes each player's own count of hits.
	 */
	private Reply savePlayedMatch(JsonObject request) {
		String matchId = notEmpty(str(request, "_id")) ? str(request, "_id") : str(request, "tokenmatch");
		if (!notEmpty(matchId) || !notEmpty(str(request, "user_name2")))
			return fail(REQUIRED_FIELDS_MISSING, "_id and user_name2 are required");
		User sender = users.get(key(str(request, "user_name1")));
		if (sender == null)
			return notAuthenticated();
		User opponent = users.get(key(str(request, "user_name2")));
		int mine = integer(request, "user_name1_correct");
		int theirs = integer(request, "user_name2_correct");

		Match match = matches.get(matchId);
		if (match != null)
			match.active = false;
		HistoryEntry entry = null;
		for (HistoryEntry e : history) {
			if (matchId.equals(e.id))
				entry = e;
		}
		if (entry == null) {
			entry = new HistoryEntry();
			entry.id = matchId;
			entry.tokenmatch = str(request, "tokenmatch");
			entry.creationDate = match != null ? match.creationDate : Instant.now().toEpochMilli();
			entry.userName1 = sender.userName;
			entry.userid1 = sender.userid;
			entry.userName2 = opponent != null ? opponent.userName : str(request, "user_name2");
			entry.userid2 = key(entry.userName2);
			// the opponent's hits as the sender saw them, until the opponent sends its own
			entry.aciertos2 = theirs;
			history.add(entry);
		}
		if (sender.userid.equals(entry.userid1))
			entry.aciertos1 = mine;
		else if (sender.userid.equals(entry.userid2))
			entry.aciertos2 = mine;
		else
			return fail(REQUIRED_FIELDS_MISSING, sender.userName + " did not play match " + matchId);
		boolean counted = !entry.reportedBy.add(sender.userid);

		if (!counted) {
			int ownRating = integer(request, "rank1") > 0 ? integer(request, "rank1") : sender.rating;
			int opponentRating = integer(request, "rank2") > 0 ? integer(request, "rank2")
					: opponent != null ? opponent.rating : NEW_USER_RATING;
			double score = mine > theirs ? 1 : mine < theirs ? 0 : 0.5;
			double expected = 1 / (1 + Math.pow(10, (opponentRating - ownRating) / 400.0));
			sender.rating += (int) Math.round(RATING_K * (score - expected));
			sender.maxRating = Math.max(sender.maxRating, sender.rating);
			if (mine > theirs)
				sender.wins++;
			else if (mine < theirs)
				sender.losses++;
		}
		return ok(sender.ownJson().toString());
	}

	private Reply getHistoricalMatches(JsonObject request) {
		User user = authenticate(request);
		if (user == null)
			return notAuthenticated();
		JsonArray list = new JsonArray();
		for (int i = history.size() - 1; i >= 0; i--) {
			HistoryEntry entry = history.get(i);
			if (user.userid.equals(entry.userid1) || user.userid.equals(entry.userid2))
				list.add(entry.toJson());
		}
		return ok(list.toString());
	}

	// ---- helpers

	private User authenticate(JsonObject request) {
		User user = users.get(key(str(request, "user_name")));
		String token = str(request, "token");
		if (user == null || token == null || !token.equals(user.token))
			return null;
		return user;
	}

	private static Reply notAuthenticated() {
		return fail(USER_NOT_EXISTS, "User does not exist or the token is not valid");
	}

	private User userWithFacebookId(String facebookId) {
		for (User user : users.values()) {
			if (user.facebookRegistered && facebookId.equals(user.facebookId))
				return user;
		}
		return null;
	}

	private String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String key(String userName) {
		return userName == null ? "" : userName.toLowerCase(Locale.US);
	}

	private static boolean notEmpty(String text) {
		return text != null && !text.isEmpty();
	}

	private static boolean has(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull();
	}

	private static String str(JsonObject json, String name) {
		if (!has(json, name) || !json.get(name).isJsonPrimitive())
			return null;
		return json.get(name).getAsString();
	}

	private static boolean bool(JsonObject json, String name) {
		if (!has(json, name) || !json.get(name).isJsonPrimitive())
			return false;
		JsonPrimitive value = json.getAsJsonPrimitive(name);
		return value.isBoolean() ? value.getAsBoolean() : Boolean.parseBoolean(value.getAsString());
	}

	private static int integer(JsonObject json, String name) {
		try {
			return has(json, name) ? json.get(name).getAsInt() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
