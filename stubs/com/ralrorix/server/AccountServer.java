package com.ralrorix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 游戏账号服务器的替身（stubs/）：真正的服务器不可用。
 * GET /account/gongfu/login.do 登录，GET /account/gongfu/area.do 返回游戏页面。
 * 单独运行：java -cp target/classes com.ralrorix.server.AccountServer 端口
 */
public class AccountServer {
	/** 登录信息不完整时的错误码 */
	public static final int REFUSED = 401;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/account/gongfu/login.do", AccountServer::login);
		server.createContext("/account/gongfu/area.do", AccountServer::area);
		server.start();
		return server;
	}

	static void login(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String type = q.get("loginType");
		String user = null;
		if ("0".equals(type) && !q.getOrDefault("userId", "").isEmpty()) {
			user = q.get("userId");
		} else if ("1".equals(type) && !q.getOrDefault("email", "").isEmpty() && !q.getOrDefault("pwd", "").isEmpty()) {
			user = q.get("email");
		}
		JsonObject result = new JsonObject();
		if (user != null) {
			JsonObject v = new JsonObject();
			v.addProperty("sid", UUID.randomUUID().toString());
			v.addProperty("userId", user);
			result.addProperty("k", 202);
			result.add("v", v);
		} else {
			result.addProperty("k", REFUSED);
			result.addProperty("v", "账号或密码不能为空");
		}
		JsonArray rs = new JsonArray();
		rs.add(result);
		JsonObject body = new JsonObject();
		body.add("rs", rs);
		send(ex, "application/json", body.toString());
	}

	static void area(HttpExchange ex) throws IOException {
		String user = query(ex).getOrDefault("userId", "")
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		send(ex, "text/html", "<html><body><h1>欢迎 " + user + "</h1></body></html>");
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
		return q;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port);
		System.out.println("账号服务器 http://127.0.0.1:" + port);
	}
}
