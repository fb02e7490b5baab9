/*
 * Creates two top-level comments on one product and a reply to the first as a second account. It
 * then reads them through the paged target item, the single-comment item and the descendants item.
 * Finally it deletes the first comment and checks that the reply goes with it. The same
 * CommentEntity is reused for all three creates with only its text changed, so all three share the
 * image, place and status fields.
 */
package brand.standard.invokeitems.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.common.Guid;
import android.common.http.HttpEngine;

import brand.standard.entities.CommentEntity;
import brand.standard.entities.CommentTargetType;
import brand.standard.invokeitems.BrandJobSupport;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The comment job: create a product's comments and a reply, list them in pages, delete one. */
public class CommentJobsTest extends BrandJobSupport {
	/**
	 * Comment group shared by every item in the test. Reads name the same group, so comments in
	 * other groups never appear in the counts.
	 */
	private static final Guid REVIEWS = Guid.parse("cf000000000000000000000000000001");

	@Test
	public void createListAndDelete() throws Exception {
		CommentEntity comment = new CommentEntity();
		comment.text = "Sweet and round";
		comment.number = 4;
		comment.image = Guid.newGuid();
		comment.audio = Guid.empty;
		comment.video = Guid.empty;
		comment.locationDetected = true;
		comment.longitude = 121;
		comment.latitude = 31;
		// The read below expects 0 for status, not this 9.
		comment.status = 9;
		// Guid.empty as parent makes a top-level comment; the reply below passes the first
		// comment's id instead.
		Guid first = create(engine, Guid.empty, comment);
		comment.text = "Second thoughts: a bit flat";
		Guid second = create(engine, Guid.empty, comment);
		comment.text = "Try it colder";
		// engine(BOB) sends this create as a different account. The owner checks on the reply rely
		// on that.
		Guid reply = create(engine(BOB), first, comment);

		// Pages of the product's top-level comments, each with its replies.
		GetProductCommentTargetAndDescendantsInvokeItem.Result page1 = call(
				new GetProductCommentTargetAndDescendantsInvokeItem(COFFEE_AND_TEA, COLOMBIA, REVIEWS, 2, 0, 1, 5,
						"-CreatedDate")).getOutput();
		// commentCount is 3: the three comments created above, the reply included.
		assertEquals(CommentTargetType.PRODUCT, page1.commentTraget.targetType);
		assertEquals(COLOMBIA, page1.commentTraget.targetId2);
		assertEquals(3, page1.commentTraget.commentCount);
		// Only the start index differs from the first page's call. Start 0 or 1 with size 1 gives
		// one top-level comment per page, and size 10 later lists them all.
		List<CommentEntity> page2 = call(new GetProductCommentTargetAndDescendantsInvokeItem(COFFEE_AND_TEA, COLOMBIA,
				REVIEWS, 2, 1, 1, 5, "-CreatedDate")).getOutput().comments;
		// The two ids are compared as sets, so the test holds whichever comment sorts first under
		// -CreatedDate.
		assertEquals(new HashSet<Guid>(Arrays.asList(first, second)),
				new HashSet<Guid>(Arrays.asList(page1.comments.get(0).id, page2.get(0).id)));
		// Picks whichever page holds the first comment, since only that comment has a reply.
		CommentEntity withReply = page1.comments.get(0).id.equals(first) ? page1.comments.get(0) : page2.get(0);
		assertEquals("Alice Chen", withReply.owner.fullName);
		assertEquals(reply, withReply.childComments.get(0).id);
		assertEquals("Bob Martin", withReply.childComments.get(0).owner.fullName);

		// The item's default format sends the content and place, not the status.
		CommentEntity read = call(new GetCommentInvokeItem(REVIEWS, first)).getOutput();
		// number, longitude, latitude and status come back as long, so the expected values are 4L,
		// 121L, 31L and 0L.
		assertEquals(Arrays.<Object>asList("Sweet and round", 4L, comment.image, true, 121L, 31L, 0L),
				Arrays.<Object>asList(read.text, read.number, read.image, read.locationDetected, read.longitude,
						read.latitude, read.status));
		// childCount counts the single reply made to this comment.
		assertEquals(1, read.childCount);
		// Lists the first comment's replies in ascending CreatedDate order. The reply's parentId
		// must point back at that comment.
		List<CommentEntity> replies = call(new GetProductCommentDescendantsInvokeItem(COFFEE_AND_TEA, COLOMBIA, REVIEWS,
				first, 1, 0, 10, 0, "CreatedDate")).getOutput();
		assertEquals(reply, replies.get(0).id);
		assertEquals(first, replies.get(0).parentId);

		// Deleting a comment takes its replies with it.
		assertEquals(0, code(call(new DeleteCommentInvokeItem(REVIEWS, first))));
		// The reply is read directly through the engine rather than through call. Its null output
		// is what shows that the delete removed it.
		GetCommentInvokeItem gone = new GetCommentInvokeItem(REVIEWS, reply);
		engine.invoke(gone, 3);
		assertNull(gone.getOutput());
		List<CommentEntity> left = call(new GetProductCommentTargetAndDescendantsInvokeItem(COFFEE_AND_TEA, COLOMBIA,
				REVIEWS, 2, 0, 10, 5, "-CreatedDate")).getOutput().comments;
		// Only the second top-level comment remains after the delete.
		assertEquals(1, left.size());
		assertEquals(second, left.get(0).id);
	}

	/**
	 * Creates a comment on the product through the given engine and returns its id, after
	 * asserting a zero code and a non-empty id. Parent Guid.empty makes a top-level comment. The
	 * trailing null is passed on unchanged.
	 */
	private Guid create(HttpEngine as, Guid parent, CommentEntity comment) {
		CreateProductCommentInvokeItem.Result result = call(as, new CreateProductCommentInvokeItem(COFFEE_AND_TEA,
				COLOMBIA, REVIEWS, parent, comment, null)).getOutput();
		assertEquals(0, result.code);
		assertFalse(Guid.isNullOrEmpty(result.commentId));
		return result.commentId;
	}
}
