package com.jaltetix.sportablet.workout;

import com.jaltetix.log.Tagged;

import java.util.ArrayList;

public final class Sport {
	/**
	 * Indexed by sport id; names, calorieRates and order must stay aligned with the same ids.
	 */
	private static String[] names = new String[] {
		"running",
		"biking",
		"mountain biking",
		"other",
		"transition",
		"fitness equipment",

		"swimming",
		"basketball",
		"soccer",
		"tennis",
		"american football",
		"training",
		"multisport",
		"walking",
		"skiing",
		"snowboarding",
	};
	
	private static double[] calorieRates = new double[] {
		12.0, // running
		28.0, // biking
		28.0, // mountain biking
		28.0, // other
		28.0, // transition
		28.0, // fitness equipment
		3.0, // swimming
		12.0, // basketball
		12.0, // soccer
		12.0, // tennis
		12.0, // american football
		28.0, // training
		28.0, // multisport
		6.0, // walking
		42.0, // skiing
		42.0 // snowboarding		
	};
	
	// Display order of sport ids
	private static int[] order = new int[] {
		0, //"running",
		1, //"biking",
		2, //"mountain biking",
		6, //"swimming",
		4, //"transition",
		12, //"multisport",
		5, //"fitness equipment",
		11, //"training",
		7, //"basketball",
		8, //"soccer",
		9, //"tennis",
		10, //"american football",
		3, //"other",
		13, //"walking",
		14, //"skiing",
		15, //"snowboarding"
	};
	
	/**
	 * Unknown ids map to the last display slot, the entry for snowboarding.
	 */
	public static int findIndex(int id) {
		for(int i = 0; i < order.length; ++i) {
			int sportId = order[i];
			if(sportId == id) {
				return i;
			}
		}
		return order.length - 1;
	}
	
	private static ArrayList sportList;
	
	/**
	 * Built lazily on first call and cached; not synchronized.
	 */
	public static ArrayList getSportList() {
		if(sportList == null) {
			sportList = new ArrayList();
			Tagged tagged;
			for(int index = 0; index < order.length; ++index) {
				int id = order[index];
				tagged = new Tagged(names[id], id);
				sportList.add(tagged);
			} 
		}
		return sportList;
	}
	
	/**
	 * No bounds check: an id outside 0..15 throws.
	 */
	public static String getName(int id) {
		return names[id];
	}
	
	public static double getCalorieRate(int id) {
		return calorieRates[id];
	}

	public static boolean isBiking(int id) {
		return (id == 1 || id == 2); // biking, mountain biking
	}

	public static boolean isRunning(int id) {
		return (id == 0);
	}
}
