package com.hc.ultils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Makes a battery's cell map: how many cells it has and which of them are low or inactive.
 * Positions count from 0.
 */
public class CheckCell {

    private static final Random mRandom = new Random();

    /** 20 to 24 cells. */
    public static int randomCell() {
        return 20 + mRandom.nextInt(5);
    }

    /** One to three distinct positions of low cells (fewer on a smaller map). */
    public static ArrayList<Integer> randomLow(int cells) {
        return randomPositions(cells, new ArrayList<Integer>());
    }

    /** One to three distinct positions of inactive cells, none of them low. */
    public static ArrayList<Integer> randomInactive(int cells, ArrayList<Integer> low) {
        return randomPositions(cells, low);
    }

    private static ArrayList<Integer> randomPositions(int cells, ArrayList<Integer> taken) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        // never more than the map has free, or a small map would never fill the list
        int count = Math.min(1 + mRandom.nextInt(3), cells - taken.size());
        while (positions.size() < count) {
            int position = mRandom.nextInt(cells);
            if (!positions.contains(position) && !taken.contains(position))
                positions.add(position);
        }
        return positions;
    }
}
