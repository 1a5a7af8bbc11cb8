/*
 * Turns the XML replies of a vocabulary server into the program's model objects: languages, sets,
 * cards, tags, comments, examples, ratings, sync results and new card ids. Each public method
 * takes one XML string, builds a DOM through the shared parser, picks elements by tag name and
 * copies their attributes and child values into new objects. Numeric fields go through three
 * private helpers that return -1 instead of throwing, so a missing or malformed number never
 * aborts a parse. The adapter keeps no state of its own between calls apart from the parser, so
 * the methods can be called in any order.
 */
package de.miletor.vokabelTrainer.xml;

import de.miletor.vokabelTrainer.objects.Card;
import de.miletor.vokabelTrainer.objects.Comment;
import de.miletor.vokabelTrainer.objects.Example;
import de.miletor.vokabelTrainer.objects.Language;
import de.miletor.vokabelTrainer.objects.Rating;
import de.miletor.vokabelTrainer.objects.Set;
import de.miletor.vokabelTrainer.objects.Sync;
import de.miletor.vokabelTrainer.objects.Tag;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class parses the XML messages sent by Server and bind the information
 * into the respective objects
 * 
 */
public class XMLAdapter {
	/**
	 * Single parser used by every method; it builds the DOM and reads element attributes and
	 * child-tag values.
	 */
	private XMLParser parser = new XMLParser();

	/**
	 * Every element named "r" in the reply becomes one Language, read from its id attribute and
	 * its code and enc child values, kept in document order.
	 */
	public ArrayList<Language> getLanguageList(String xml) {
		ArrayList<Language> languageList = new ArrayList<Language>();
		Element e;
		NodeList nl = parser.getDomElement(xml).getElementsByTagName("r");
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i);

			int id = parser.getAttribute(e, "id");
			String code = parser.getValue(e, "code");
			String enc = parser.getValue(e, "enc");
			Language language = new Language(id, code, enc);
			languageList.add(language);
		}
		return languageList;
	}

	/**
	 * Each "r" element yields one Set holding only id, title, description and access status; an
	 * access value that is not numeric is stored as -1.
	 */
	public ArrayList<Set> getListofSets(String xml) {
		ArrayList<Set> setList = new ArrayList<Set>();
		Element e;
		NodeList nl = parser.getDomElement(xml).getElementsByTagName("r");
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i);

			int id = parser.getAttribute(e, "id");
			String title = parser.getValue(e, "t");
			String description = parser.getValue(e, "d");
			// Example: a value of "1" sets access 1, while "x" or no value at all gives -1.
			int access = parseStringToInt(parser.getValue(e, "a"));
			Set set = new Set(id, title);
			set.setAccessStatus(access);
			set.setDesc(description);
			setList.add(set);
		}
		return setList;
	}

	/**
	 * Only the first "r" element is read, so a reply holding several records produces the set for
	 * the first one alone.
	 */
	public Set getSetInfoById(String xml) {
		// TODO Check information given by XML Messge and name of tags
		Document doc = parser.getDomElement(xml);

		Element e;
		NodeList nl = doc.getElementsByTagName("r");
		e = (Element) nl.item(0);

		int id = parser.getAttribute(e, "id");
		String title = parser.getValue(e, "title");
		String description = parser.getValue(e, "desc");

		String lang1 = parser.getValue(e, "lang1");
		String lang2 = parser.getValue(e, "lang2");

		String lvl = parser.getValue(e, "lvl");

		int authorId = parseStringToInt(parser.getValue(e, "authorid"));
		String author = parser.getValue(e, "author");
		String copyright = parser.getValue(e, "copy");

		int datasource = parseStringToInt(parser.getValue(e, "ds"));
		int access = parseStringToInt(parser.getValue(e, "ac"));
		int version = parseStringToInt(parser.getValue(e, "ver"));

		long mDate = parseStringToInt(parser.getValue(e, "mdate"));
		long cDate = parseStringToInt(parser.getValue(e, "cdate"));

		int status = parseStringToInt(parser.getValue(e, "status"));
		int mod = parseStringToInt(parser.getValue(e, "mod"));

		int pdup = parseStringToInt(parser.getValue(e, "pdup"));
		int pcom = parseStringToInt(parser.getValue(e, "pcom"));
		int pex = parseStringToInt(parser.getValue(e, "pex"));
		int prat = parseStringToInt(parser.getValue(e, "prat"));
		int pcon = parseStringToInt(parser.getValue(e, "pcon"));
		int grpmode = parseStringToInt(parser.getValue(e, "grpmode"));

		String langenc1 = parser.getValue(e, "langenc1");
		String langenc2 = parser.getValue(e, "langenc2");
		int numc = parseStringToInt(parser.getValue(e, "numc"));

		// Constructor arguments written as literal zeros have no matching tag in the message and
		// are always zero here.
		Set set = new Set(id, title, lang1, lang2, langenc1, langenc2, lvl,
				description, authorId, author, copyright, datasource, version,
				mDate, 0L, cDate, pdup, pcom, pex, prat, pcon, grpmode, mod,
				status, access, 0L, 0, 0L, numc);

		return set;
	}

	/**
	 * The set id comes from the caller, not from the XML. Metadata is read from the first "meta"
	 * element, and cards from every "c" element anywhere in the document.
	 */
	public Set getSetById(String xml, int setId) {
		// TODO Check information given by XML Messge and name of tags
		Document doc = parser.getDomElement(xml);
		NodeList meta = doc.getElementsByTagName("meta");
		Element metaE = (Element) meta.item(0);

		int id = setId;
		String title = parser.getValue(metaE, "title");
		String description = parser.getValue(metaE, "desc");

		String lang1 = parser.getValue(metaE, "lang1");
		String lang2 = parser.getValue(metaE, "lang2");

		String lvl = parser.getValue(metaE, "lvl");

		int authorId = parseStringToInt(parser.getValue(metaE, "authorid"));
		String author = parser.getValue(metaE, "author");
		String copyright = parser.getValue(metaE, "copy");

		int datasource = parseStringToInt(parser.getValue(metaE, "ds"));
		int access = parseStringToInt(parser.getValue(metaE, "ac"));
		int version = parseStringToInt(parser.getValue(metaE, "ver"));

		long mDate = parseStringToInt(parser.getValue(metaE, "mdate"));
		long cDate = parseStringToInt(parser.getValue(metaE, "cdate"));

		int status = parseStringToInt(parser.getValue(metaE, "status"));
		int mod = parseStringToInt(parser.getValue(metaE, "mod"));

		int pdup = parseStringToInt(parser.getValue(metaE, "pdup"));
		int pcom = parseStringToInt(parser.getValue(metaE, "pcom"));
		int pex = parseStringToInt(parser.getValue(metaE, "pex"));
		int prat = parseStringToInt(parser.getValue(metaE, "prat"));
		int pcon = parseStringToInt(parser.getValue(metaE, "pcon"));
		int grpmode = parseStringToInt(parser.getValue(metaE, "grpmode"));

		String langenc1 = parser.getValue(metaE, "langenc1");
		String langenc2 = parser.getValue(metaE, "langenc2");
		int numc = parseStringToInt(parser.getValue(metaE, "numc"));

		Set set = new Set(id, title, lang1, lang2, langenc1, langenc2, lvl,
				description, authorId, author, copyright, datasource, version,
				mDate, 0L, cDate, pdup, pcom, pex, prat, pcon, grpmode, mod,
				status, access, 0L, 0, 0L, numc);

		// The card list is built in document order and attached to the set at the end, replacing
		// whatever card list the new Set held.
		ArrayList<Card> cards = new ArrayList<Card>();

		Element cardE;
		// -------------Parse cards--------------
		NodeList cNL = doc.getElementsByTagName("c");
		for (int i = 0; i < cNL.getLength(); i++) {
			cardE = (Element) cNL.item(i);

			// The card id comes from the element's id attribute; the set id passed in by the
			// caller is given to every card.
			int cId = parser.getAttribute(cardE, "id");

			String cExpression = parser.getValue(cardE, "cexp");
			String cInflection = parser.getValue(cardE, "cinf");
			String cDefinition = parser.getValue(cardE, "cdef");

			String imgExt = parser.getValue(cardE, "cimg");
			String audioExt = parser.getValue(cardE, "caud");

			int cAuthorId = parseStringToInt(parser.getValue(cardE, "ca1"));
			int moderatorId = parseStringToInt(parser.getValue(cardE, "cm1"));

			// Each numeric card field falls back to -1 when its child value is missing or not a
			// number.
			int correctionDate = parseStringToInt(parser.getValue(cardE, "cod"));
			long ccDate = parseStringToInt(parser.getValue(cardE, "ccd"));
			long cmDate = parseStringToInt(parser.getValue(cardE, "cmd"));

			int cWordType = parseStringToInt(parser.getValue(cardE, "cwt"));
			int cCorrectionStatus = parseStringToInt(parser
					.getValue(cardE, "ccs"));
			int cAccess = parseStringToInt(parser.getValue(cardE, "cac"));
			String cGroup = parser.getValue(cardE, "cgrp");

			Card card = new Card(cId, setId);
			card.setcExpression(cExpression);
			card.setcInflection(cInflection);
			card.setcDefinition(cDefinition);
			card.setImgExt(imgExt);
			card.setAudioExt(audioExt);
			card.setAuthorId(cAuthorId);
			card.setModeratorId(moderatorId);
			card.setCorrectionDate(correctionDate);
			card.setcDate(ccDate);
			card.setmDate(cmDate);
			card.setWordType(cWordType);
			card.setCorrectionStatus(cCorrectionStatus);
			card.setAccessStatus(cAccess);
			card.setCardGroup(cGroup);

			cards.add(card);

		}
		set.setCards(cards);
		return set;
	}

	/**
	 * Reads a sync reply in three passes over the same document: full card data from "c" elements,
	 * learning progress from "p" elements, and deletions from "d" elements. The sync time comes
	 * from the first "progress" element.
	 */
	public Sync getSync(String xml, int setId) {
		Sync sync = new Sync();
		// TODO Check information given by XML Messge and name of tags
		Document doc = parser.getDomElement(xml);

		NodeList cNL;
		cNL = doc.getElementsByTagName("progress");
		Element e = (Element) cNL.item(0);
		// The attribute is read straight from the DOM element; if it is missing or not a whole
		// number, the sync time becomes -1.
		sync.setSyncTime(parseStringToLong(e.getAttribute("t")));

		// These cards carry the complete card content, just as in getSetById.
		ArrayList<Card> cards = new ArrayList<Card>();
		Element cardE;
		// -------------Parse cards--------------
		cNL = doc.getElementsByTagName("c");
		for (int i = 0; i < cNL.getLength(); i++) {
			cardE = (Element) cNL.item(i);

			int cId = parser.getAttribute(cardE, "id");

			String cExpression = parser.getValue(cardE, "cexp");
			String cInflection = parser.getValue(cardE, "cinf");
			String cDefinition = parser.getValue(cardE, "cdef");

			String imgExt = parser.getValue(cardE, "cimg");
			String audioExt = parser.getValue(cardE, "caud");

			int cAuthorId = parseStringToInt(parser.getValue(cardE, "ca1"));
			int moderatorId = parseStringToInt(parser.getValue(cardE, "cm1"));

			int correctionDate = parseStringToInt(parser.getValue(cardE, "cod"));
			long ccDate = parseStringToInt(parser.getValue(cardE, "ccd"));
			long cmDate = parseStringToInt(parser.getValue(cardE, "cmd"));

			int cWordType = parseStringToInt(parser.getValue(cardE, "cwt"));
			int cCorrectionStatus = parseStringToInt(parser
					.getValue(cardE, "ccs"));
			int cAccess = parseStringToInt(parser.getValue(cardE, "cac"));
			String cGroup = parser.getValue(cardE, "cgrp");

			Card card = new Card(cId, setId);
			card.setcExpression(cExpression);
			card.setcInflection(cInflection);
			card.setcDefinition(cDefinition);
			card.setImgExt(imgExt);
			card.setAudioExt(audioExt);
			card.setAuthorId(cAuthorId);
			card.setModeratorId(moderatorId);
			card.setCorrectionDate(correctionDate);
			card.setcDate(ccDate);
			card.setmDate(cmDate);
			card.setWordType(cWordType);
			card.setCorrectionStatus(cCorrectionStatus);
			card.setAccessStatus(cAccess);
			card.setCardGroup(cGroup);

			cards.add(card);

		}

		// Progress entries are cards that hold only the id, box number, learning status, not-sure
		// flag and update time, and not the card text.
		ArrayList<Card> progress = new ArrayList<Card>();
		cNL = doc.getElementsByTagName("p");
		for (int i = 0; i < cNL.getLength(); i++) {
			cardE = (Element) cNL.item(i);

			int cId = parser.getAttribute(cardE, "id");
			int cBoxNo = parser.getAttribute(cardE, "b");
			int cLearningStatus = parser.getAttribute(cardE, "k");
			// Newlines are stripped first because Long.parseLong rejects them; for example
			// "1700\n" parses to 1700, but any other whitespace left in the text still makes the
			// value -1.
			long timestamp = parseStringToLong(parser.getElementValue(cardE)
					.replace("\n", ""));

			Card card = new Card(cId, setId);
			card.setBoxNum(cBoxNo);
			// learning status 3 marks a card as "not sure"
			if (cLearningStatus == 3) {
				card.setNotSure(1);
			} else {
				card.setNotSure(0);
			}
			card.setLearningStatus(cLearningStatus);
			card.setLearningUpdate(timestamp);
			progress.add(card);
		}

		// Deletion entries are bare cards that carry only an id and the caller's set id.
		ArrayList<Card> delete = new ArrayList<Card>();
		cNL = doc.getElementsByTagName("d");
		for (int i = 0; i < cNL.getLength(); i++) {
			cardE = (Element) cNL.item(i);
			String ds = parser.getElementValue(cardE);

			// the last number in the element text is taken as the card id
			Pattern p = Pattern.compile("[0-9]+");
			Matcher m = p.matcher(ds);
			// If the text has no digits the id stays -1. For the text "card 12 set 345" the loop
			// ends on 345.
			int cId = -1;
			while (m.find()) {
				cId = Integer.parseInt(m.group());
			}

			Card card = new Card(cId, setId);
			delete.add(card);
		}

		// All three lists are always set, even when empty, so callers get empty lists rather than
		// missing ones.
		sync.setCards(cards);
		sync.setProgress(progress);
		sync.setDelete(delete);

		return sync;
	}

	/**
	 * Each "r" element becomes one Tag made from its id attribute and its "t" value.
	 */
	public ArrayList<Tag> getListOfTags(String xml) {
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		Element e;
		NodeList nl = parser.getDomElement(xml).getElementsByTagName("r");
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i);

			int id = parser.getAttribute(e, "id");
			String title = parser.getValue(e, "t");

			Tag tag = new Tag(id, title);
			tagList.add(tag);
		}
		return tagList;
	}

	/**
	 * The card id is given by the caller and copied into every comment; the second date argument
	 * is always 0.
	 */
	public ArrayList<Comment> getListofComments(String xml, int cardId) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		Element e;
		NodeList nl = parser.getDomElement(xml).getElementsByTagName("r");
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i);

			int id = parser.getAttribute(e, "id");
			String text = parser.getValue(e, "t");
			int authorId = parseStringToInt(parser.getValue(e, "a"));
			// The creation time is read as an int, so a value that does not fit into an int
			// becomes -1.
			int cDate = parseStringToInt(parser.getValue(e, "c"));
			String author = parser.getValue(e, "n");

			Comment comment = new Comment(id, cardId, text, cDate, 0L, authorId,
					author);
			comments.add(comment);
		}
		return comments;
	}

	/**
	 * Reads the same shape as getListofComments, using the same child tags (t, a, c, n), but
	 * builds Example objects.
	 */
	public ArrayList<Example> getListofExamples(String xml, int cardId) {
		ArrayList<Example> examples = new ArrayList<Example>();
		Element e;
		NodeList nl = parser.getDomElement(xml).getElementsByTagName("r");
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i);

			int id = parser.getAttribute(e, "id");
			String text = parser.getValue(e, "t");
			int authorId = parseStringToInt(parser.getValue(e, "a"));
			int cDate = parseStringToInt(parser.getValue(e, "c"));
			String author = parser.getValue(e, "n");

			Example example = new Example(id, cardId, text, cDate, 0L, authorId,
					author);
			examples.add(example);
		}
		return examples;
	}

	/**
	 * Reads the overall rating and the user's rating from the first "res" element; each becomes -1
	 * when its value is missing or not a valid float.
	 */
	public Rating getRating(String xml, int cardId) {
		Element e = (Element) parser.getDomElement(xml)
				.getElementsByTagName("res").item(0);

		float rating = parseStringToFloat(parser.getValue(e, "rating"));
		float urating = parseStringToFloat(parser.getValue(e, "urating"));

		Rating r = new Rating(cardId, rating, urating);
		return r;
	}

	/**
	 * Returns the whole-number text of the first "success" element as the new card id, or -1 when
	 * that text is not a plain integer.
	 */
	public int addCard(String xml) {
		Element e = (Element) parser.getDomElement(xml)
				.getElementsByTagName("success").item(0);
		int id = parseStringToInt(parser.getElementValue(e));
		return id;
	}

	/**
	 * Every exception is caught, including the one thrown for null input, so the result is -1 for
	 * missing, empty or invalid text. For example "42" gives 42 and "4x" gives -1. A real value of
	 * -1 cannot be told apart from a failure.
	 */
	private int parseStringToInt(String s) {
		int i = -1;
		try {
			i = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Behaves like parseStringToInt but for floats: "3.5" gives 3.5, and text that is not a number
	 * gives -1.
	 */
	private float parseStringToFloat(String s) {
		float f = -1;
		try {
			f = Float.parseFloat(s);
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * Used for timestamps; it accepts the full long range, while parseStringToInt fails above
	 * about 2.1 billion.
	 */
	private long parseStringToLong(String s) {
		long l = -1;
		try {
			l = Long.parseLong(s);
		} catch (Exception e) {
		}
		return l;
	}
}
