package android.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.common.DateTimeUtility;
import android.common.Guid;

import brand.standard.entities.AnswerEntity;
import brand.standard.entities.AnswerSheetEntity;
import brand.standard.serializers.AnswerEntityFormat;
import brand.standard.serializers.AnswerSerializer;
import brand.standard.serializers.AnswerSheetEntityFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;

/** Guid and JsonWriter text read back by the code that parses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonRoundTripTest {

	@Test
	public void guidRoundTrips() throws Exception {
		Guid id = Guid.newGuid();
		String text = id.toString();
		assertTrue(text, text.matches("[0-9a-f]{32}"));
		assertEquals(id, Guid.parse(text));
		String hyphenated = (text.substring(0, 8) + "-" + text.substring(8, 12) + "-" + text.substring(12, 16) + "-"
				+ text.substring(16, 20) + "-" + text.substring(20)).toUpperCase();
		assertEquals(id, Guid.parse(hyphenated));

		HashMap<Guid, String> map = new HashMap<Guid, String>();
		map.put(id, "x");
		assertEquals("x", map.get(Guid.parse(hyphenated)));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(id);
		out.close();
		assertEquals(id, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());

		JSONObject json = JsonUtility.parseToJsonObject("{\"Id\":\"" + hyphenated + "\"}");
		assertEquals(id, JsonUtility.optGuid(json, "Id"));
		assertEquals(Guid.empty, JsonUtility.optGuid(json, "Missing"));
		try {
			Guid.parse(text.substring(1) + "g");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void answerSheetRoundTripsThroughItsSerializer() throws Exception {
		AnswerSheetEntity sheet = new AnswerSheetEntity();
		sheet.id = Guid.newGuid();
		sheet.accountId = Guid.newGuid();
		sheet.clientInstallationId = Guid.newGuid();
		sheet.questionSheetId = Guid.newGuid();
		sheet.createdDate = new Date(1700000123000L);
		sheet.score = 42;
		sheet.metadata = "say \"hi\"\\\n\ttab \u4e2d\u6587 \u0001";
		for (int i = 0; i < 2; i++) {
			AnswerEntity answer = new AnswerEntity();
			answer.id = Guid.newGuid();
			answer.questionId = Guid.newGuid();
			answer.answerSheetId = sheet.id;
			answer.valueInt64 = Long.MAX_VALUE - i;
			answer.valueString = "answer " + i;
			answer.durationInSeconds = 30 + i;
			sheet.answers.add(answer);
		}
		AnswerSheetEntityFormat format = new AnswerSheetEntityFormat();
		format.id = format.accountId = format.clientInstallationId = format.questionSheetId = true;
		format.createdDate = format.score = format.metadata = true;
		format.answers = new AnswerEntityFormat();
		format.answers.id = format.answers.questionId = format.answers.answerSheetId = true;
		format.answers.valueInt64 = format.answers.valueString = format.answers.durationInSeconds = true;

		String text = AnswerSerializer.serializeAnswerSheet(sheet, format);
		AnswerSheetEntity back = AnswerSerializer.deserializeAnswerSheet(JsonUtility.parseToJsonObject(text));

		assertEquals(sheet.id, back.id);
		assertEquals(sheet.accountId, back.accountId);
		assertEquals(sheet.clientInstallationId, back.clientInstallationId);
		assertEquals(sheet.questionSheetId, back.questionSheetId);
		assertEquals(sheet.createdDate, back.createdDate);
		assertEquals(42, back.score);
		assertEquals(sheet.metadata, back.metadata);
		assertEquals(2, back.answers.size());
		for (int i = 0; i < 2; i++) {
			AnswerEntity a = sheet.answers.get(i), b = back.answers.get(i);
			assertEquals(a.id, b.id);
			assertEquals(a.questionId, b.questionId);
			assertEquals(sheet.id, b.answerSheetId);
			assertEquals(a.valueInt64, b.valueInt64);
			assertEquals(a.valueString, b.valueString);
			assertEquals(a.durationInSeconds, b.durationInSeconds);
		}
	}

	@Test
	public void writerStaysUsableAfterClose() throws Exception {
		Date when = new Date(1700000456000L);
		JsonWriter writer = new JsonWriter();
		writer.beginObject().name("a").beginArray().value(1.5f).value(true).value((String) null).endArray();
		String part = writer.close();
		writer.name("d").value(when).name("g").value((Guid) null).endObject();
		String whole = writer.close();

		assertTrue(whole.startsWith(part));
		JSONObject json = JsonUtility.parseToJsonObject(whole);
		JSONArray a = json.getJSONArray("a");
		assertEquals(1.5, a.getDouble(0), 0);
		assertTrue(a.getBoolean(1));
		assertTrue(a.isNull(2));
		assertEquals(when, DateTimeUtility.covertStringToDate(json.getString("d")));
		assertTrue(json.isNull("g"));
	}
}
