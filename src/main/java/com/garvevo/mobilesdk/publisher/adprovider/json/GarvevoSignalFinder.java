/*
 * Extracts numeric signal codes from an ad snippet. A regex finds each "__signal_code__=N;"
 * marker, where N has one to three digits, and a MessageFormat of the same shape pulls out N.
 * Codes are returned in the order they appear, or null if none are found.
 */
package com.garvevo.mobilesdk.publisher.adprovider.json;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GarvevoSignalFinder {
	private static final SDKLogger LOGGER           = SDKLogger.getInstance(GarvevoSignalFinder.class);
	private static final MessageFormat SIGNAL_FINDER = new MessageFormat("__signal_code__={0};");
	private static final Pattern SIGNAL_PATTERN_FINDER = Pattern.compile("__signal_code__=[0-9]{1,3};");
	
	public int[] findSignals(String adSnippet) {
		Matcher matcher = SIGNAL_PATTERN_FINDER.matcher(adSnippet);
		ArrayList<Integer> signals = new ArrayList<>();
		try {
			Object [] parsedSignal;
			String signalDiv;
            // Any parse failure ends the loop, but codes already collected are kept;
            // "__signal_code__=7;x__signal_code__=42;" yields [7, 42].
            while (matcher.find()) {
                signalDiv = matcher.group();
                parsedSignal = SIGNAL_FINDER.parse(signalDiv);
                if (parsedSignal.length > 0)
                	signals.add(Integer.parseInt((String) parsedSignal[0]));
            }
        } catch (Exception e) {
            LOGGER.e("Failed to parse Signal from pattern.", e);
        }
		return signals.size() == 0 ? null : toArray(signals);
	}

	private int[] toArray(ArrayList<Integer> signals) {
		int [] signalsArray = new int[signals.size()];
		for (int i = 0; i < signals.size(); i++) {
			signalsArray[i] = signals.get(i);
		}
		return signalsArray;
	}
}
