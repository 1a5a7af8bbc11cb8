// Stand-in for the vocabulary web service (lernkarten/proxy) that VokabelTrainer talks to; not the real server.
// Start: java stubs/vocabserver/VocabServer.java [port] [minAppVersion]   (defaults 8765 and 1)
// Plain JDK, no dependencies. State is kept in memory, seeded from data.txt beside this file.
package vocabserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class VocabServer {

	static class User { int id; String login, password, name; }
	static class Lang { int id; String code, enc; }
	static class Set {
		int id, ds, ac, authorId; String title, desc, lang1, lang2, lvl; List<Integer> tags = new ArrayList<>(); long cdate, mdate;
	}
	static class Card {
		int id, setId, wordType, authorId; String exp, inf, def, img = "", aud = ""; long cdate, mdate, ddate;
	}
	static class Note { int id, cardId, authorId; String text; long cdate; }
	static class Progress { int box, status; long update; }

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Lang> langs = new LinkedHashMap<>();
	final Map<Integer, String> tags = new LinkedHashMap<>();
	final Map<Integer, Set> sets = new LinkedHashMap<>();
	final Map<Integer, Card> cards = new LinkedHashMap<>();
	final Map<String, Map<Integer, Note>> notes = Map.of("com", new LinkedHashMap<>(), "bsp", new LinkedHashMap<>());
	final Map<String, Integer> ratings = new HashMap<>(); // "cardId:userId" -> stars
	final Map<String, byte[]> bins = new HashMap<>(); // "cardId:i" or "cardId:a"
	final Map<String, Progress> progress = new HashMap<>(); // "userId:cardId"
	final Map<String, Integer> sessions = new HashMap<>();
	final int minVersion;
	int nextId = 10000;
	private final HttpServer server;

	public VocabServer(int port, int minVersion, Path data) throws IOException {
		this.minVersion = minVersion;
		load(data);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/lernkarten/proxy/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		int min = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		VocabServer s = new VocabServer(port, min, Paths.get("stubs/vocabserver/data.txt"));
		s.start();
		System.out.println("VocabServer on " + s.url());
	}

	public void start() { server.start(); }
	public void stop() { server.stop(0); }
	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/lernkarten/proxy/"; }

	private void load(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "user": User u = new User(); u.id = num(f[1]); u.login = f[2]; u.password = f[3]; u.name = f[4]; users.put(u.id, u); break;
			case "lang": Lang l = new Lang(); l.id = num(f[1]); l.code = f[2]; l.enc = f[3]; langs.put(l.id, l); break;
			case "tag": tags.put(num(f[1]), f[2]); break;
			case "set":
				Set s = new Set(); s.id = num(f[1]); s.title = f[2]; s.desc = f[3]; s.lang1 = f[4]; s.lang2 = f[5]; s.lvl = f[6];
				s.ds = num(f[7]); s.ac = num(f[8]); s.authorId = num(f[9]);
				for (String t : f[10].split(",")) s.tags.add(num(t));
				s.cdate = s.mdate = Long.parseLong(f[11]);
				sets.put(s.id, s); break;
			case "card":
				Card c = new Card(); c.id = num(f[1]); c.setId = num(f[2]); c.exp = f[3]; c.inf = f[4]; c.def = f[5];
				c.wordType = num(f[6]); c.img = f[7]; c.aud = f[8]; c.authorId = num(f[9]);
				c.cdate = c.mdate = sets.get(c.setId).cdate;
				if (!c.img.isEmpty()) bins.put(c.id + ":i", picture(c.id));
				if (!c.aud.isEmpty()) bins.put(c.id + ":a", tone(c.id));
				cards.put(c.id, c); break;
			}
		}
	}

	/** a small JPEG whose colour follows the card id */
	private static byte[] picture(int cardId) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((cardId % 12) / 12f, 0.6f, 0.9f);
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** a short WAV tone whose pitch follows the card id */
	private static byte[] tone(int cardId) {
		int rate = 8000, n = rate / 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] header = { 0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x10001, rate, rate, 0x80001, 0x61746164, n };
		for (int h : header) for (int i = 0; i < 4; i++) out.write(h >> (8 * i));
		for (int i = 0; i < n; i++) out.write((int) (128 + 100 * Math.sin(2 * Math.PI * (300 + cardId % 500) * i / rate)));
		return out.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = query(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? body(ex) : Map.of();
			p.putAll(form);
			String i = p.getOrDefault("i", "");
			if (i.equals("auth")) { auth(ex, p, form); return; }
			Integer user = session(ex);
			if (user == null) { send(ex, 200, "text/xml", xml("<xstatus code=\"auth\"/>")); return; }
			if (i.equals("bin")) { bin(ex, p); return; }
			send(ex, 200, "text/xml; charset=UTF-8", xml(answer(i, p, user)));
		} catch (RuntimeException e) {
			send(ex, 200, "text/xml; charset=UTF-8", xml("<xerror msg=\"" + esc(String.valueOf(e.getMessage())) + "\"/>"));
		}
	}

	/** the credentials are read from the form body only, never from the address */
	private void auth(HttpExchange ex, Map<String, String> p, Map<String, String> form) throws IOException {
		if (num(p.getOrDefault("ver", "0")) < minVersion) { send(ex, 200, "text/xml", xml("<xstatus code=\"update\"/>")); return; }
		String login = form.getOrDefault("u", "");
		Integer id = login.isEmpty() ? Integer.valueOf(0) : null;
		for (User u : users.values()) if (u.login.equals(login) && u.password.equals(form.get("p"))) id = u.id;
		if (id == null) { send(ex, 200, "text/xml", xml("<xerror msg=\"login failed\"/>")); return; }
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, id);
		ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
		send(ex, 200, "text/plain", ("ok:" + id).getBytes(StandardCharsets.UTF_8));
	}

	private Integer session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : header.split(";\\s*"))
				if (c.startsWith("SID=") && sessions.containsKey(c.substring(4))) return sessions.get(c.substring(4));
		return null;
	}

	private String answer(String i, Map<String, String> p, int user) {
		long now = System.currentTimeMillis() / 1000;
		int id = num(p.getOrDefault("id", "-1"));
		switch (i) {
		case "lang": {
			StringBuilder b = new StringBuilder("<res>");
			for (Lang l : langs.values()) b.append("<r id=\"" + l.id + "\">" + el("code", l.code) + el("enc", l.enc) + "</r>");
			return b.append("</res>").toString();
		}
		case "tags": {
			StringBuilder b = new StringBuilder("<res>");
			List<Integer> used = new ArrayList<>();
			for (Set s : search(Map.of("lvl", p.getOrDefault("lvl", ""), "lang", p.getOrDefault("lang", ""))))
				for (int t : s.tags) if (!used.contains(t)) used.add(t);
			for (int t : page(used, p)) b.append("<r id=\"" + t + "\">" + el("t", tags.get(t)) + "</r>");
			return b.append("</res>").toString();
		}
		case "suche": {
			StringBuilder b = new StringBuilder("<res>");
			for (Set s : page(search(p), p)) b.append("<r id=\"" + s.id + "\">" + el("t", s.title) + el("d", s.desc) + el("a", s.ac) + "</r>");
			return b.append("</res>").toString();
		}
		case "info": return "<res><r id=\"" + set(id).id + "\">" + meta(set(id)) + "</r></res>";
		case "dwn": {
			StringBuilder b = new StringBuilder("<res><meta>" + meta(set(id)) + "</meta><cards>");
			for (Card c : cards.values()) if (c.setId == id && c.ddate == 0) b.append(card(c));
			return b.append("</cards></res>").toString();
		}
		case "com": case "bsp": {
			StringBuilder b = new StringBuilder("<res>");
			for (Note n : notes.get(i).values()) if (n.cardId == id)
				b.append("<r id=\"" + n.id + "\">" + el("t", n.text) + el("a", n.authorId) + el("c", n.cdate) + el("n", name(n.authorId)) + "</r>");
			return b.append("</res>").toString();
		}
		case "addcom": case "addbsp": {
			card(id);
			Note n = new Note(); n.id = nextId++; n.cardId = id; n.authorId = user; n.text = p.get("txt"); n.cdate = now;
			notes.get(i.substring(3)).put(n.id, n);
			return success(n.id);
		}
		case "edcom": case "edbsp": case "delcom": case "delbsp": {
			Map<Integer, Note> list = notes.get(i.substring(i.startsWith("ed") ? 2 : 3));
			Note n = list.get(id);
			if (n == null || n.authorId != user) throw new IllegalArgumentException("NO PERMISSION");
			if (i.startsWith("ed")) n.text = p.get("txt"); else list.remove(id);
			return success(id);
		}
		case "rating": {
			card(id);
			int sum = 0, count = 0;
			for (Map.Entry<String, Integer> r : ratings.entrySet())
				if (r.getKey().startsWith(id + ":")) { sum += r.getValue(); count++; }
			Integer own = ratings.get(id + ":" + user);
			return "<res>" + el("rating", count == 0 ? 0f : (float) sum / count) + el("urating", own == null ? 0 : own) + "</res>";
		}
		case "setrating": {
			if (user == 0) throw new IllegalArgumentException("NO PERMISSION");
			if (card(id).authorId == user) throw new IllegalArgumentException("OWN CARD");
			int stars = num(p.get("rating"));
			if (stars < 1 || stars > 5) throw new IllegalArgumentException("rating 1 to 5");
			ratings.put(id + ":" + user, stars);
			return success(id);
		}
		case "addcard": {
			if (user == 0) throw new IllegalArgumentException("NO PERMISSION");
			Card c = new Card(); c.id = nextId++; c.setId = set(id).id; c.authorId = user; c.cdate = now;
			return success(edit(c, p, now).id);
		}
		case "editcard": return success(edit(card(id), p, p.containsKey("mdate") ? Long.parseLong(p.get("mdate")) : now).id);
		case "delcard": card(id).ddate = now; return success(id);
		case "addbin": {
			Card c = card(id);
			String ext = p.get("bin.name").substring(p.get("bin.name").lastIndexOf('.') + 1);
			boolean image = p.get("bin.type").startsWith("image");
			bins.put(id + (image ? ":i" : ":a"), p.get("bin.data").getBytes(StandardCharsets.ISO_8859_1));
			if (image) c.img = ext; else c.aud = ext;
			c.mdate = now;
			return success(id);
		}
		case "sync": return sync(set(id), p, user, now);
		default: throw new IllegalArgumentException("unknown request " + i);
		}
	}

	/** stores the newer learning progress of the user, answers the user's progress of every live card and what changed on the server since syncdate */
	private String sync(Set s, Map<String, String> p, int user, long now) {
		long since = Long.parseLong(p.getOrDefault("syncdate", "0"));
		for (String entry : p.getOrDefault("learning", "").split(";")) {
			String[] f = entry.split(":");
			if (f.length < 4 || user == 0) continue;
			Progress old = progress.get(user + ":" + f[0]);
			if (old != null && old.update >= Long.parseLong(f[3])) continue;
			Progress n = new Progress(); n.box = num(f[1]); n.status = num(f[2]); n.update = Long.parseLong(f[3]);
			progress.put(user + ":" + f[0], n);
		}
		Map<Integer, Long> known = new HashMap<>();
		for (String entry : p.getOrDefault("ucards", "").split(";")) {
			String[] f = entry.split(":");
			if (f.length == 2) known.put(num(f[0]), Long.parseLong(f[1]));
		}
		StringBuilder b = new StringBuilder("<res><progress t=\"" + now + "\">");
		for (Card c : cards.values()) {
			Progress pr = progress.get(user + ":" + c.id);
			if (c.setId == s.id && c.ddate == 0 && pr != null)
				b.append("<p id=\"" + c.id + "\" b=\"" + pr.box + "\" k=\"" + pr.status + "\">" + pr.update + "</p>");
		}
		b.append("</progress><cards>");
		for (Card c : cards.values())
			if (c.setId == s.id && c.ddate == 0 && c.mdate > since && c.mdate > known.getOrDefault(c.id, 0L)) b.append(card(c));
		b.append("</cards><deleted>");
		for (Card c : cards.values()) if (c.setId == s.id && c.ddate > since) b.append("<d>" + c.ddate + ":" + c.id + "</d>");
		return b.append("</deleted></res>").toString();
	}

	private Card edit(Card c, Map<String, String> p, long mdate) {
		c.exp = p.get("exp"); c.inf = p.get("inf"); c.def = p.get("def"); c.wordType = num(p.getOrDefault("word", "0"));
		c.mdate = mdate;
		cards.put(c.id, c);
		return c;
	}

	private void bin(HttpExchange ex, Map<String, String> p) throws IOException {
		boolean image = !"a".equals(p.get("t"));
		byte[] data = bins.get(p.get("id") + (image ? ":i" : ":a"));
		if (data == null) { send(ex, 404, "text/plain", new byte[0]); return; }
		send(ex, 200, image ? "image/jpeg" : "audio/" + cards.get(num(p.get("id"))).aud, data);
	}

	private List<Set> search(Map<String, String> p) {
		List<Set> found = new ArrayList<>();
		String txt = p.getOrDefault("txt", "").toLowerCase();
		for (Set s : sets.values()) {
			if (!p.getOrDefault("ds", "").isEmpty() && s.ds != num(p.get("ds"))) continue;
			if (!p.getOrDefault("tag", "").isEmpty() && !s.tags.contains(num(p.get("tag")))) continue;
			if (!p.getOrDefault("lvl", "").isEmpty() && !s.lvl.equals(p.get("lvl"))) continue;
			if (!p.getOrDefault("lang", "").isEmpty() && !s.lang1.equals(p.get("lang")) && !s.lang2.equals(p.get("lang"))) continue;
			if (!txt.isEmpty() && !(s.title + " " + s.desc).toLowerCase().contains(txt)) continue;
			found.add(s);
		}
		if ("t".equals(p.get("order"))) found.sort(Comparator.comparing((Set s) -> s.title));
		if ("d".equals(p.get("order"))) found.sort(Comparator.comparingLong((Set s) -> s.cdate).reversed());
		return found;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		if (!p.containsKey("page") || !p.containsKey("maxpage")) return all;
		int size = num(p.get("maxpage")), from = (num(p.get("page")) - 1) * size;
		return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + size, all.size()));
	}

	private String meta(Set s) {
		long numc = cards.values().stream().filter(c -> c.setId == s.id && c.ddate == 0).count();
		return el("title", s.title) + el("desc", s.desc) + el("lang1", s.lang1) + el("lang2", s.lang2) + el("lvl", s.lvl)
				+ el("authorid", s.authorId) + el("author", name(s.authorId)) + el("copy", "CC BY " + name(s.authorId))
				+ el("ds", s.ds) + el("ac", s.ac) + el("ver", 1) + el("mdate", s.mdate) + el("cdate", s.cdate)
				+ el("status", 1) + el("mod", 0) + el("pdup", 1) + el("pcom", 1) + el("pex", 1) + el("prat", 1)
				+ el("pcon", s.ac == 2 ? 1 : 0) + el("grpmode", 0) + el("langenc1", enc(s.lang1)) + el("langenc2", enc(s.lang2))
				+ el("numc", numc);
	}

	private String card(Card c) {
		return "<c id=\"" + c.id + "\">" + el("cexp", c.exp) + el("cinf", c.inf) + el("cdef", c.def) + el("cimg", c.img)
				+ el("caud", c.aud) + el("ca1", c.authorId) + el("cm1", 0) + el("cod", 0) + el("ccd", c.cdate)
				+ el("cmd", c.mdate) + el("cwt", c.wordType) + el("ccs", 0) + el("cac", sets.get(c.setId).ac) + el("cgrp", "") + "</c>";
	}

	private Set set(int id) {
		if (!sets.containsKey(id)) throw new IllegalArgumentException("no set " + id);
		return sets.get(id);
	}

	private Card card(int id) {
		Card c = cards.get(id);
		if (c == null || c.ddate != 0) throw new IllegalArgumentException("no card " + id);
		return c;
	}

	private String name(int userId) { return users.containsKey(userId) ? users.get(userId).name : "Gast"; }

	private String enc(String code) {
		for (Lang l : langs.values()) if (l.code.equals(code)) return l.enc;
		return "utf-8";
	}

	private static String success(int id) { return "<success>" + id + "</success>"; }

	private static String el(String tag, Object value) { return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">"; }

	private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	private static byte[] xml(String body) { return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8); }

	private static int num(String s) { return Integer.parseInt(s.trim()); }

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	private static Map<String, String> query(String raw, Charset charset) {
		Map<String, String> p = new HashMap<>();
		if (raw == null) return p;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return p;
	}

	/** form fields (ISO-8859-1 unless the request names a charset) or multipart parts; a file part X gives X.name, X.type, X.data */
	private static Map<String, String> body(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] data = ex.getRequestBody().readAllBytes();
		if (type == null || !type.startsWith("multipart/")) {
			Charset cs = type != null && type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1;
			return query(new String(data, StandardCharsets.ISO_8859_1), cs);
		}
		Map<String, String> p = new HashMap<>();
		String all = new String(data, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : all.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String headers = part.substring(0, split), content = part.substring(split + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			String name = attribute(headers, "name");
			String file = attribute(headers, "filename");
			if (file == null) { p.put(name, content); continue; }
			String partType = "application/octet-stream";
			for (String h : headers.split("\r\n")) if (h.toLowerCase().startsWith("content-type:")) partType = h.substring(13).trim();
			p.put(name + ".name", p.getOrDefault(name, file));
			p.put(name + ".type", partType);
			p.put(name + ".data", content);
		}
		return p;
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
