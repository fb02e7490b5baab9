/*
 * Shows a user's growth tree. It fetches the total score and a daily recommended message from the
 * leader engine, then maps the score to a level, a tree picture, a background scene and a number
 * of animated bubbles. onCreate wires the help overlay and starts both requests. The score
 * callback runs comput, which derives the level, leaves and bubbles, hands the bubble count to
 * Bubble, picks images through setGrowthTreeImage and starts refresh. refresh then redraws the two
 * BubbleView layers every 100 ms until onDestroy sets destroyed.
 */
package com.obrevan.leadersgene.coachee.activity;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Message;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetTotalScore;
import com.obrevan.leadergene.common.invokeitems.UserRecommendedMessage;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadergene.common.view.Bubble;
import com.obrevan.leadergene.common.view.BubbleView;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GrowthTreeActivity extends Activity {

	private BubbleView backBubbleView;
	private BubbleView frontBubbleView;
	private ImageView growthTree;
	private ImageView help;
	private RelativeLayout show_help;
	private ImageView close;
	private ImageView show_word;

	/**
	 * Score at which each level starts; index i is level i+1, so a score of 30000 or more is level
	 * 10, the top.
	 */
	int[] levelScoreArray = new int[] { 0, 200, 400, 800, 1600, 3000, 5000, 9000, 16000, 30000 };

	/**
	 * One scene per two levels, picked by (level + 1) / 2 - 1: levels 1–2 use the first entry and
	 * levels 9–10 the last.
	 */
	int[] backgroundImages = new int[] { R.drawable.tree_bg_ocean, R.drawable.tree_bg_human, R.drawable.tree_bg_industry, R.drawable.tree_bg_nature,
			R.drawable.tree_bg_universe };

	/**
	 * Holds 28 tree pictures: three per level for levels 1 to 9, one for each leaf count from 0 to
	 * 2, plus one for level 10.
	 */
	int[] backgroundtrees = new int[] { R.drawable.tree00, R.drawable.tree01, R.drawable.tree02, R.drawable.tree03, R.drawable.tree04, R.drawable.tree05,
			R.drawable.tree06, R.drawable.tree07, R.drawable.tree08, R.drawable.tree09, R.drawable.tree10, R.drawable.tree11, R.drawable.tree12,
			R.drawable.tree13, R.drawable.tree14, R.drawable.tree15, R.drawable.tree16, R.drawable.tree17, R.drawable.tree18, R.drawable.tree19,
			R.drawable.tree20, R.drawable.tree21, R.drawable.tree22, R.drawable.tree23, R.drawable.tree24, R.drawable.tree25, R.drawable.tree26,
			R.drawable.tree27 };
	private TextView level;
	private TextView need_score;
	private ImageView growthTreeBackground;
	private TextView everydayWoeds;
	/**
	 * Set in onDestroy to end the refresh loop.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree);
		findViewById(R.id.backBtn).setOnClickListener(new OnClickFinishListener());
		everydayWoeds = (TextView) findViewById(R.id.words_for_everyday);
		growthTreeBackground = (ImageView) findViewById(R.id.growth_tree_background);
		growthTree = (ImageView) findViewById(R.id.tree);
		backBubbleView = (BubbleView) findViewById(R.id.back_bubbles);
		// Both layers load the same bubble drawable; only the front flag tells them apart.
		backBubbleView.setFront(false);
		backBubbleView.initialize(R.drawable.bubble);
		frontBubbleView = (BubbleView) findViewById(R.id.front_bubbles);
		frontBubbleView.setFront(true);
		frontBubbleView.initialize(R.drawable.bubble);
		level = (TextView) findViewById(R.id.level);
		need_score = (TextView) findViewById(R.id.need_score);
		help = (ImageView) findViewById(R.id.help);
		show_help = (RelativeLayout) findViewById(R.id.show_help);
		close = (ImageView) findViewById(R.id.close);
		show_word = (ImageView) findViewById(R.id.show_word);
		ViewGroup.LayoutParams para;
		para = show_word.getLayoutParams();
		// Ties the help picture's height to the screen width at a fixed 978:608 ratio; for
		// example, a 608 px wide screen gives a height of 978 px.
		para.height = DensityUtils.getScreenWidth(GrowthTreeActivity.this) * 978 / 608;

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_help.setVisibility(View.GONE);
			}
		});

		help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_help.setVisibility(View.VISIBLE);
			}
		});
		// Both requests run asynchronously, and their views are filled in only when the callbacks
		// return.
		getTotalScore();
		getWordsForDay();
	}

	private void getTotalScore() {
		CoacheeGetTotalScore coacheeGetTotalScore = new CoacheeGetTotalScore(UserConfiguration.getUserId(this));
		CoacheeApp.getLeaderEngine().invokeAsync(coacheeGetTotalScore, 4, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				CoacheeGetTotalScore io = (CoacheeGetTotalScore) item;
				int score = io.getOutput();
				// A negative score skips the tree update but is still printed below.
				if (score >= 0) {
					comput(score);
				}
				String strScore = getResources().getString(R.string.growth_tree_score);
				TextView mScore = (TextView) findViewById(R.id.score);
				// The score is passed as a string so MessageFormat inserts it as-is instead of
				// formatting it as a number with locale grouping separators.
				mScore.setText(MessageFormat.format(strScore, String.valueOf(score)));
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
			}
		});
	}

	private void getWordsForDay() {

		UserRecommendedMessage userRecommendedMessage = new UserRecommendedMessage(1);

		CoacheeApp.getLeaderEngine().invokeAsync(userRecommendedMessage, 4, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				UserRecommendedMessage io = (UserRecommendedMessage) item;

				ArrayList<Message> messages = io.getOutput();

				// Only the first message is used; a null or empty list, or a closing screen,
				// leaves the text unchanged.
				if (isFinishing() || messages == null || messages.size() <= 0) {
					return;
				}

				Locale currentLocale = LanguageUtils.getLanguage(getResources());

				// Simplified Chinese gets message_sc; every other locale gets the English text.
				if (Locale.SIMPLIFIED_CHINESE.equals(currentLocale)) {
					everydayWoeds.setText(messages.get(0).message_sc);
				} else {
					everydayWoeds.setText(messages.get(0).message_en);
				}

			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The flag is set before super so that any pending refresh runnable stops reposting
		// itself.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Redraws both bubble layers every 100 ms and reposts itself until the screen is destroyed.
	 * Each call to comput starts one more such chain.
	 */
	private void refresh() {
		if (destroyed) {
			return;
		}

		backBubbleView.postDelayed(new Runnable() {

			@Override
			public void run() {
				backBubbleView.postInvalidate();
				frontBubbleView.postInvalidate();
				refresh();
			}
		}, 100);
	}

	private void comput(int score) {
		// 当前等级
		int level = 1;
		// 距下一级差分
		int distanceScore = 0;
		// 当前差分
		int residueScore = 0;
		// 有几片叶子
		int leafNum = 0;
		// 气泡数量
		int bubbleNum = 0;

		// Walks the thresholds from the top down, so the first one not above the score gives the
		// level; for example, 700 stops at 400, which gives level 3 with 300 points inside the
		// level.
		for (int i = levelScoreArray.length - 1; i >= 0; i--) {
			if (score < levelScoreArray[i]) {
				continue;
			} else {
				// 设置等级
				level = i + 1;

				// 当前等级内的分数
				residueScore = score - levelScoreArray[i];

				// At level 10 there is no next threshold, so distanceScore stays 0 and the
				// percentage text is left unchanged.
				if (level < levelScoreArray.length) {
					// 距下一级差分
					distanceScore = levelScoreArray[i + 1] - levelScoreArray[i];

					// 距下一等级还差的百分比
					int needScore = (distanceScore - residueScore) * 100 / distanceScore;

					// Integer division can round a small remaining gap down to 0; for example, 399
					// of 400 points gives 1*100/400 = 0. In that case 1% is shown, so the text
					// never reads 0% before the level is reached.
					if (needScore == 0) {
						needScore = 1;
					}

					need_score.setText(getString(R.string.need_score) + needScore + "%");
				}
				break;
			}

		}

		// 处理气泡数量
		if (score >= levelScoreArray[levelScoreArray.length - 1] || residueScore == 0) {
			// No bubbles appear at the top level or at the exact start of a level.
			bubbleNum = 0;
		} else {
			bubbleNum = 1;
		}
		// 处理叶子及图片显示
		if (distanceScore > 0 && residueScore > 0) {
			// 每个气泡的分数
			float bubbleScore = distanceScore / 60.0F;

			// 每片叶子的分数
			float leafScore = bubbleScore * 20;
			// 几片叶子
			leafNum = (int) (residueScore / (leafScore));

			// 剩余的分数
			int remainScore = (int) (residueScore - leafScore * leafNum);

			// 气泡数量
			bubbleNum = (int) (remainScore / bubbleScore + 1);

		}

		// A leaf is worth one third of the level's span, so leafNum is 0 to 2 and each level owns
		// three consecutive pictures. For score 700 at level 3: span 400, bubble ≈ 6.67, leaf ≈
		// 133.3, giving 2 leaves, 33 leftover points and 5 bubbles. The page is then 2 + 2*3 + 1 =
		// 9, which is drawn as tree08.
		int currentRequestPage = leafNum + (level - 1) * 3 + 1;

		Bubble.setBubbleCount(bubbleNum, DensityUtils.getScreenWidth(GrowthTreeActivity.this), DensityUtils.getScreenHeight(GrowthTreeActivity.this),
				DensityUtils.dp2Px(GrowthTreeActivity.this, 35f));
		setGrowthTreeImage(currentRequestPage, level);
		refresh();

	}

	private void setGrowthTreeImage(int index, int levelValue) {
		String strLevel = this.getResources().getString(R.string.growth_tree_level);
		level.setText(MessageFormat.format(strLevel, String.valueOf(levelValue)));

		// The index is 1-based as built in comput; level 10 gives 28, the last tree.
		growthTree.setImageResource(backgroundtrees[index - 1]);
		// For example, level 3 gives (3+1)/2-1 = 1, the second scene, and level 10 gives 4, the
		// last one.
		growthTreeBackground.setImageResource(backgroundImages[(levelValue + 1) / 2 - 1]);

	}
}
