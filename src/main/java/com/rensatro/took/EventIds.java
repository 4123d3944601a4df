package com.rensatro.took;

import com.framework.core.EventCodes;

/**
 * Each id takes the next value of the codeCounter inherited from EventCodes. So its number depends
 * on declaration order and on how many codes were allocated before this class initialises. Static
 * fields are set top to bottom after EventCodes has initialised. Inserting, removing or reordering
 * a line shifts every later id, so new ids belong at the end.
 */
public class EventIds extends EventCodes{
	
	/**
	 * Starts one past the last code allocated before this line runs.
	 */
	public static final int eventId01 = ++codeCounter;
	public static final int eventId02 = ++codeCounter;
	public static final int eventId03 = ++codeCounter;
	public static final int eventId04 = ++codeCounter;
	/**
	 * ShareController pushes this id and ShareToFriendsController listens for it. Both must name
	 * the same constant.
	 */
	public static final int eventId05 = ++codeCounter;
	public static final int eventId06 = ++codeCounter;
	public static final int eventId07 = ++codeCounter;
	public static final int eventId08 = ++codeCounter;
	public static final int eventId09 = ++codeCounter;
	public static final int eventId10 = ++codeCounter;
	public static final int eventId11 = ++codeCounter;
	public static final int eventId12 = ++codeCounter;
	public static final int eventId13 = ++codeCounter;
	public static final int eventId14 = ++codeCounter;
	public static final int eventId15 = ++codeCounter;
	public static final int eventId16 = ++codeCounter;
	public static final int eventId17 = ++codeCounter;
	public static final int eventId18 = ++codeCounter;
	public static final int eventId19 = ++codeCounter;
	public static final int eventId20 = ++codeCounter;
	public static final int eventId21 = ++codeCounter;
	public static final int eventId22 = ++codeCounter;
	public static final int eventId23 = ++codeCounter;
	public static final int eventId24 = ++codeCounter;
	public static final int eventId25 = ++codeCounter;
	public static final int eventId26 = ++codeCounter;
	public static final int eventId27 = ++codeCounter;
	public static final int eventId28 = ++codeCounter;
	public static final int eventId29 = ++codeCounter;
	public static final int eventId30 = ++codeCounter;
	public static final int eventId31 = ++codeCounter;
	public static final int eventId32 = ++codeCounter;
	public static final int eventId33 = ++codeCounter;
	public static final int eventId34 = ++codeCounter;
	public static final int eventId35 = ++codeCounter;
	public static final int eventId36 = ++codeCounter;
	public static final int eventId37 = ++codeCounter;
	public static final int eventId38 = ++codeCounter;
	/**
	 * ReportController registers for this id and also pushes it. Renumbering is harmless only
	 * while both sides use the constant rather than a literal.
	 */
	public static final int eventId39 = ++codeCounter;      //举报
	public static final int eventId40 = ++codeCounter;
	public static final int eventId41 = ++codeCounter;
	public static final int eventId42 = ++codeCounter;
	public static final int eventId43 = ++codeCounter;
	public static final int eventId44 = ++codeCounter;
	public static final int eventId45 = ++codeCounter;
	public static final int eventId46 = ++codeCounter;
	public static final int eventId47 = ++codeCounter;
	public static final int eventId48 = ++codeCounter;
	public static final int eventId49 = ++codeCounter;
	public static final int eventId50 = ++codeCounter;
	public static final int eventId51 = ++codeCounter;
	public static final int eventId52 = ++codeCounter;
	public static final int eventId53 = ++codeCounter;
	public static final int eventId54 = ++codeCounter;
	public static final int eventId55 = ++codeCounter;
	public static final int eventId56 = ++codeCounter;
	public static final int eventId57 = ++codeCounter;
	public static final int eventId58 = ++codeCounter;
	public static final int eventId59 = ++codeCounter;
	public static final int eventId60 = ++codeCounter;
	public static final int eventId61 = ++codeCounter;
	public static final int eventId62 = ++codeCounter;
	public static final int eventId63 = ++codeCounter;
	public static final int eventId64 = ++codeCounter;
	public static final int eventId65 = ++codeCounter;
	public static final int eventId66 = ++codeCounter;
	public static final int eventId67 = ++codeCounter;
	public static final int eventId68 = ++codeCounter;
	public static final int eventId69 = ++codeCounter;
	public static final int eventId70 = ++codeCounter;
	public static final int eventId71 = ++codeCounter;
	public static final int eventId72 = ++codeCounter;
	public static final int eventId73 = ++codeCounter;
	public static final int eventId74 = ++codeCounter;
	public static final int eventId75 = ++codeCounter;
	public static final int eventId76 = ++codeCounter;
	public static final int eventId77 = ++codeCounter;
	public static final int eventId78 = ++codeCounter;
	public static final int eventId79 = ++codeCounter;
	public static final int eventId80 = ++codeCounter;
	public static final int eventId81 = ++codeCounter;
	public static final int eventId82 = ++codeCounter;
	public static final int eventId83 = ++codeCounter;
	public static final int eventId84 = ++codeCounter;
	public static final int eventId85 = ++codeCounter;
	/**
	 * Last id. codeCounter now holds this value, and any later allocation continues from it.
	 */
	public static final int eventId86 = ++codeCounter;
}
