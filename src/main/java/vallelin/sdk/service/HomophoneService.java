/*
 * Decides whether recognized speech means a given ad action. A fixed table maps each ActionType
 * name to spoken phrases, including misheard variants, and getHomophones copies them out. The
 * static matchers compare commands against a phrase array by exact text, substring or single word,
 * and accept a hit only when the confidence at that phrase's index reaches the configured
 * threshold.
 */
package vallelin.sdk.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vallelin.sdk.XappAds;
import vallelin.sdk.model.ActionType;

public class HomophoneService {

	private static String logTag = HomophoneService.class.getName();

	private Map<String, String[]> phraseMap = null;

	public HomophoneService() {
		phraseMap = new HashMap<String, String[]>();
		phraseMap.put(ActionType.BUY.name,
				new String[]{"buy it", "biet", "bi it", "bi", "buy", "buy now", "byatt", "bye it", "by it", "diet"});
		phraseMap.put(ActionType.CALL.name,
				new String[]{"call now", "call", "call bell", "call mail", "colo", "caldwell", "ohno", "keonna", "kona", "onna", "ono", "anna"});
		phraseMap.put(ActionType.EMAIL.name, new String[]{"send email", "email", "email me", "e-mail", "e-mail me"});
		phraseMap.put(ActionType.GOTO.name, new String[]{"go to", "coach", "coach inc.", "coaching", "coaches", "go", "gucci", "kojin", "otoo"});
		phraseMap.put(ActionType.DOWNLOAD.name, new String[]{"download app", "download", "app", "sap", "cap", "nap"});
		phraseMap.put(ActionType.MORE.name,
				new String[]{"tell me more", "tell me", "tell me anymore", "kelly moore", "tell", "more", "info", "more info", "tell more"});
	}

	/**
	 * The comparison is inclusive, and the threshold is read from the global voice recognition
	 * manager's speech config on every call.
	 */
	private static boolean meetsConfidence(int confidence) {
		return confidence >= XappAds.getInstance().getVoiceRecognitionManager().getSpeechConfig().getConfidenceThreshold();
	}

	/**
	 * confidence[i] is read only when phrase i equals the command ignoring case, so the array must
	 * reach that index. A match with too low a confidence does not stop the search.
	 */
	public static boolean matchesExact(String[] phrases, String voiceComand, int[] confidence) {
		boolean matches = false;

		for (int index = 0; index < phrases.length; index++) {
			if (phrases[index].equalsIgnoreCase(voiceComand) && meetsConfidence(confidence[index])) {
				return true;
			}
		}

		return matches;
	}

	public static boolean containsMatch(String[] phrases, List<String> voiceCommands, int[] confidence) {
		boolean matches = false;

		if (voiceCommands == null) {
			return matches;
		}

		for (int index = 0; index < phrases.length; index++) {
			String phrase = phrases[index];
			for (String voiceCommand : voiceCommands) {
				// A command matches when it equals the phrase or occurs inside it, both lowercased
				// with US rules. For example, "tell" matches "tell me more", and an empty command
				// matches every phrase.
				if ((voiceCommand.equalsIgnoreCase(phrase)
						|| phrase.toLowerCase(Locale.US).indexOf(voiceCommand.toLowerCase(Locale.US)) != -1)
						&& meetsConfidence(confidence[index]))
					return true;
			}
		}
		return matches;
	}

	public static boolean matchesWord(String[] phrases, String voiceCommand, int[] confidence) {
		boolean matches = false;

		for (int index = 0; index < phrases.length; index++) {
			String phrase = phrases[index];
			ArrayList<String> tokens = new ArrayList<String>();
			String tempPhrase = phrase.trim();
			String nextWord = tempPhrase.trim();
			String finalWord = null;
			// split the phrase into its space separated words
			while (nextWord.indexOf(' ') != -1) {
				int endWord = nextWord.indexOf(' ');
				finalWord = nextWord.substring(0, endWord);
				tokens.add(finalWord);
				// Cutting at the space and then trimming skips runs of spaces, so "buy  now"
				// yields the tokens buy and now.
				tempPhrase = nextWord.substring(endWord, nextWord.length());
				nextWord = tempPhrase.trim();
			}
			tokens.add(nextWord);
			if (tokens.size() != 0) {
				for (String token : tokens) {
					// Any single word of the phrase may match; for example, the command "now"
					// matches "buy now".
					if (token.equalsIgnoreCase(voiceCommand) && meetsConfidence(confidence[index])) {
						return true;
					}
				}
			}
			else{
				if (phrases[index].equalsIgnoreCase(voiceCommand) && meetsConfidence(confidence[index]))
				{
					return true;
				}
			}
		}

		return matches;
	}

	public final ArrayList<String> getHomophones(ActionType actionType) {
		if (phraseMap.containsKey(actionType.name)) {
			// Returns a fresh copy, so callers can change the list without touching the table; an
			// unknown action gets an empty list.
			return new ArrayList<String>(Arrays.asList(phraseMap.get(actionType.name)));
		} else {
			return new ArrayList<String>();
		}
	}
}
