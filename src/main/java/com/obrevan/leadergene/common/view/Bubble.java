/*
 * Keeps one static list of animated circles that is shared by all callers. setBubbleCount fills it
 * with 25 bubbles at fixed positions in a 640 by 1136 layout and keeps a random subset of the
 * requested size. It then gives each kept bubble a radius and a square from its random size,
 * scaled to the screen. getBubbles hands out that same list. Each call to resetRadius on a bubble
 * then moves its radius one step, growing and shrinking it between 80% and 100% of its size-based
 * radius.
 */
package com.obrevan.leadergene.common.view;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class Bubble {
	/**
	 * Base radius shared by all bubbles; both setBubbleCount and resetRadius derive each bubble's
	 * full radius from it.
	 */
	private static int _bubbleRadius = 0;
	/**
	 * Filled in place and never reassigned, so a list reference taken from getBubbles sees later
	 * calls to setBubbleCount.
	 */
	private static ArrayList<Bubble> bubbles = new ArrayList<Bubble>();

	public int radius; // 半径
	public int index = 0;
	public boolean isFront = false;
	public Point point = new Point(); // 圆心位置
	/**
	 * Growth steps from 1 to 3: the base radius is multiplied by 1.25 this many times.
	 */
	public int size = (int) (Math.random() * 100000) % 3 + 1;
	public Rect rect = new Rect(); // 矩形
	/**
	 * Pixels added to or removed from the radius per resetRadius call, from 1 to 3.
	 */
	public int frequency = (int) (Math.random() * 100000) % 3 + 1;
	/**
	 * Random value from 0 to 4500 in steps of 500.
	 */
	public int delayMilliSecond = (int) (Math.random() * 100000) % 10 * 500;
	public boolean isEnlarging = (int) (Math.random() * 100000) % 2 == 0;

	/**
	 * Rebuilds all 25 bubbles; indices 0 to 12 are front bubbles and 13 to 24 are back bubbles.
	 */
	private static ArrayList<Bubble> initialize(int bubbleRadius) {
		_bubbleRadius = bubbleRadius;

		// initialize bubbles.
		bubbles.clear();
		for (int i = 0; i < 25; i++) {
			Bubble bubble = new Bubble();
			if (i < 13) {
				bubble.isFront = true;
			}
			bubble.index = i;
			bubbles.add(bubble);
		}

		// 头像的中心点位置
		bubbles.get(0).point.set(180, 265);
		bubbles.get(1).point.set(315, 247);
		bubbles.get(2).point.set(86, 366);
		bubbles.get(3).point.set(434, 362);
		bubbles.get(4).point.set(568, 370);
		bubbles.get(5).point.set(343, 452);
		bubbles.get(6).point.set(83, 569);
		bubbles.get(7).point.set(261, 563);
		bubbles.get(8).point.set(563, 622);
		bubbles.get(9).point.set(52, 698);
		bubbles.get(10).point.set(135, 783);
		bubbles.get(11).point.set(356, 753);
		bubbles.get(12).point.set(555, 842);

		// 气泡的中心点位置
		bubbles.get(13).point.set(487, 215);
		bubbles.get(14).point.set(241, 404);
		bubbles.get(15).point.set(73, 472);
		bubbles.get(16).point.set(175, 460);
		bubbles.get(17).point.set(467, 518);
		bubbles.get(18).point.set(584, 497);
		bubbles.get(19).point.set(395, 600);
		bubbles.get(20).point.set(159, 674);
		bubbles.get(21).point.set(262, 673);
		bubbles.get(22).point.set(71, 867);
		bubbles.get(23).point.set(236, 847);
		bubbles.get(24).point.set(409, 887);

		return bubbles;
	}

	/**
	 * pick bubbles randomly and set them to the view.
	 * 
	 * @param count
	 * @param screenWidth
	 * @param screenHeight
	 * @param bubbleRadius
	 */
	public static void setBubbleCount(int count, int screenWidth, int screenHeight, int bubbleRadius) {
		initialize(bubbleRadius);

		// pick _bubbles randomly
		HashSet<Bubble> visbleBubbles = new HashSet<Bubble>();
		Random rand = new Random();

		// Picks random indices until enough distinct bubbles are collected, so count must be at
		// most 25 for the loop to finish. Bubble keeps Object identity for the set, so a bubble
		// drawn twice counts once.
		while (visbleBubbles.size() < count) {
			Bubble bubble = bubbles.get(rand.nextInt(bubbles.size()));

			if (bubble.point.x != 0 && bubble.point.y != 0) {
				visbleBubbles.add(bubble);
			}
		}

		bubbles.clear();
		// The list now follows the HashSet iteration order rather than index order.
		bubbles.addAll(visbleBubbles);

		for (Bubble bubble : bubbles) {
			// 计算半径
			float number = _bubbleRadius;
			// Each step truncates to int, e.g. base 40 with size 2 gives 40, then 50, then 62.
			for (int i = 0; i < bubble.size; i++) {
				number = (int) (number * 1.25);// 放大1.25倍
			}
			bubble.radius = (int) number;
			// Scales from the reference layout, e.g. x 180 on a 1080-wide screen gives 1080 / 640
			// * 180 = 303.75, stored as 303.
			bubble.point.x = (int) (screenWidth / 640.0 * bubble.point.x);
			bubble.point.y = (int) (screenHeight / 1136.0 * bubble.point.y);

			// 设置显示的位置
			bubble.rect = new Rect(bubble.point.x - bubble.radius, bubble.point.y - bubble.radius, bubble.point.x
					+ bubble.radius, bubble.point.y + bubble.radius);
		}
	}

	public static ArrayList<Bubble> getBubbles() {
		return bubbles;
	}

	/**
	 * Advances the pulse by one step; the maximum radius is recomputed the same way setBubbleCount
	 * computed the starting radius.
	 */
	public void resetRadius() {
		// 计算半径
		float number = _bubbleRadius;
		for (int i = 0; i < size; i++) {
			number = (int) (number * 1.25);// 放大1.25倍
		}

		// The square is built from the radius before this step's change, so the drawn size trails
		// the stored radius by one call.
		this.rect = new Rect(this.point.x - this.radius, this.point.y - this.radius, this.point.x + this.radius,
				this.point.y + this.radius);
		if (this.isEnlarging) {
			this.radius += this.frequency;

		} else {
			this.radius -= this.frequency;
		}

		// Flips direction at the bounds, e.g. a maximum of 62 gives a lower bound of 49.6, so a
		// radius of 49 starts growing again and a radius of 62 starts shrinking.
		if (this.radius < number * 0.8) {
			this.isEnlarging = true;
		} else if (this.radius >= number) {
			this.isEnlarging = false;
		}

	}
}
