package android.common.json;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.common.Guid;

import brand.standard.entities.AnswerEntity;
import brand.standard.entities.AnswerSheetEntity;
import brand.standard.serializers.AnswerEntityFormat;
import brand.standard.serializers.AnswerSerializer;
import brand.standard.serializers.AnswerSheetEntityFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/** An answer sheet written by its serializer (Guid and JsonWriter) read back by the code that parses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonRoundTripTest {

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
}
