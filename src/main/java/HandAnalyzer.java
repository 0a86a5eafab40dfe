public class HandAnalyzer {
	private int tileKinds;
	private int[] tileValues = new int[14];
	private int[] tileCounts = new int[14];
	private static int[] orphanTiles;
	public static int winFlag;
	public static int winFlagB;
	public static int kanCount;
	public static int fanTotal;

	static {
		int tiles[] = new int[14];
		tiles[0] = 0;
		tiles[1] = 8;
		tiles[2] = 9;
		tiles[3] = 17;
		tiles[4] = 18;
		tiles[5] = 26;
		tiles[6] = 27;
		tiles[7] = 28;
		tiles[8] = 29;
		tiles[9] = 30;
		tiles[10] = 31;
		tiles[11] = 32;
		tiles[12] = 33;
		tiles[13] = 34;
		orphanTiles = tiles;
		fanTotal = 0;
	}

	public HandAnalyzer() {
		tileKinds = 0;
	}

	private static void copyPositiveTiles(HandAnalyzer hand, HandAnalyzer target) {
		target.tileKinds = 0;
		int kinds = hand.tileKinds;
		for (int i = 0; i < kinds; i++) {
			if (hand.tileCounts[i] > 0) {
				target.tileValues[target.tileKinds] = hand.tileValues[i];
				target.tileCounts[target.tileKinds] = hand.tileCounts[i];
				target.tileKinds++;
			}
		}
	}

	private static void countTiles(int[] tiles, int count, HandAnalyzer hand) {
		hand.tileKinds = 0;
		for (int i = 0; i < count; i++) {
			int found = 0;
			for (int j = 0; j < hand.tileKinds; j++) {
				if (tiles[i] != hand.tileValues[j]) {
					continue;
				}
				hand.tileCounts[j]++;
				found = 1;
				break;
			}

			if (found == 0) {
				hand.tileValues[hand.tileKinds] = tiles[i];
				hand.tileCounts[hand.tileKinds] = 1;
				hand.tileKinds++;
			}
		}

	}

	private static boolean isAllPairs(HandAnalyzer hand, ScoreState score) {
		int kinds = hand.tileKinds;
		if (kinds == 1) {
			return hand.tileCounts[0] == 2;
		}
		HandAnalyzer rest = new HandAnalyzer();
		for (int i = 0; i < kinds; i++) {
			if (hand.tileCounts[i] < 2) {
				continue;
			}
			hand.tileCounts[i] -= 2;
			copyPositiveTiles(hand, rest);
			if (isAllPairs(rest, score)) {
				score.pairCount++;
				return true;
			}
			hand.tileCounts[i] += 2;
		}

		return false;
	}

	private static boolean canFormMelds(HandAnalyzer hand, ScoreState score) {
		int kinds = hand.tileKinds;
		if (kinds == 1) {
			return hand.tileCounts[0] == 2;
		}
		HandAnalyzer rest = new HandAnalyzer();
		for (int i = 0; i < kinds; i++) {
			if (hand.tileCounts[i] >= 3) {
				hand.tileCounts[i] -= 3;
				copyPositiveTiles(hand, rest);
				if (canFormMelds(rest, score)) {
					score.tripletCount++;
					return true;
				}
				hand.tileCounts[i] += 3;
			}
			if (kinds <= i + 2 || !isSequence(hand.tileValues[i], hand.tileValues[i + 1], hand.tileValues[i + 2])) {
				continue;
			}
			hand.tileCounts[i]--;
			hand.tileCounts[i + 1]--;
			hand.tileCounts[i + 2]--;
			copyPositiveTiles(hand, rest);
			if (canFormMelds(rest, score)) {
				score.sequenceCount++;
				System.out.println(new StringBuffer().append("shunzi == ").append(score.sequenceCount).toString());
				return true;
			}
			hand.tileCounts[i]++;
			hand.tileCounts[i + 1]++;
			hand.tileCounts[i + 2]++;
		}

		return false;
	}

	private static boolean isSequence(int first, int second, int third) {
		int tiles[] = new int[3];
		tiles[0] = first;
		tiles[1] = second;
		tiles[2] = third;
		sortTiles(tiles, 3);
		if (first >= 27) {
			return false;
		}
		int suits[] = new int[3];
		suits[0] = first / 9;
		suits[1] = second / 9;
		suits[2] = third / 9;
		return tiles[2] - tiles[1] == 1 && tiles[1] - tiles[0] == 1 && suits[0] == suits[1] && suits[1] == suits[2];
	}

	private static void sortTiles(int[] tiles, int count) {
		for (int i = 0; i < count - 1; i++) {
			for (int j = count - 1; j > i; j--) {
				if (tiles[j - 1] > tiles[j]) {
					int temp = tiles[j];
					tiles[j] = tiles[j - 1];
					tiles[j - 1] = temp;
				}
			}

		}

	}

	private static boolean isThirteenOrphans(HandAnalyzer hand) {
		boolean pair = false;
		if (hand.tileKinds != 13) {
			return false;
		}
		for (int i = 0; i < 13; i++) {
			if (orphanTiles[i] != hand.tileValues[i]) {
				return false;
			}
			if (hand.tileCounts[i] == 2) {
				pair = true;
			}
		}

		return pair;
	}

	private static int scoreHand(int tiles[], int openTiles[], boolean selfDrawn, boolean lastTile, ScoreState score) {
		fanTotal = 0;
		HandAnalyzer hand = new HandAnalyzer();
		int[] sorted = new int[14];
		int[] openCopy = new int[openTiles.length];
		for (int i = 0; i < 14; i++) {
			sorted[i] = tiles[i];
		}

		for (int i = 0; i < openTiles.length; i++) {
			openCopy[i] = openTiles[i];
		}

		sortTiles(sorted, 14);
		countTiles(sorted, 14, hand);
		int triplets = 0;
		int openTriplets = 0;
		int openPair = 0;
		int sameTripleSuit = 0;
		int suitCount = 0;
		int counts[] = new int[34];
		int openCounts[] = new int[34];
		int suitTiles[] = new int[4];
		for (int i = 0; i < 34; i++) {
			counts[i] = 0;
			openCounts[i] = 0;
		}

		for (int i = 0; i < 4; i++) {
			suitTiles[i] = 0;
		}

		for (int i = 0; i < 14; i++) {
			counts[sorted[i]]++;
		}

		for (int i = 0; i < openTiles.length; i++) {
			openCounts[openCopy[i]]++;
		}

		int firstOpenRank = 0;
		for (int i = 0; i < 34; i++) {
			if (counts[i] == 3) {
				triplets++;
			}
			if (openCounts[i] == 3 && openCounts[i] == 3) {
				if (++openTriplets == 1) {
					firstOpenRank = i % 9;
				}
				if (openTriplets > 1) {
					int previousRank = firstOpenRank;
					firstOpenRank = i % 9;
					if (previousRank == firstOpenRank) {
						sameTripleSuit++;
					}
				}
			}
			if (openCounts[i] == 2) {
				openPair = 1;
			}
		}

		for (int i = 0; i < 14; i++) {
			suitTiles[sorted[i] / 9]++;
		}

		for (int i = 0; i < 3; i++) {
			if (suitTiles[i] > 0) {
				suitCount++;
			}
		}

		int specialCount = 0;
		int simpleCount = 0;
		int flagA = 0;
		int pairSequences = 0;
		int outerOnes = 0;
		int terminalCount = 0;
		int hasOne = 0;
		int flagB = 0;
		int hasStraight = 0;
		int flagC = 0;
		int flagD = 0;
		int flagE = 0;
		int flagF = 0;
		int flagG = 0;
		int flagH = 0;
		int flagI = 0;
		int flagJ = 0;
		int flagK = 0;
		int pureStraightA = 0;
		int pureStraightB = 0;
		int flagL = 0;
		int flagM = 0;
		int flagN = 0;
		for (int tile = 0; tile < 34; tile++) {
            if (tile < 27) {
                if ((tile % 9 <= 3) && (counts[tile] > 0) &&
                       (counts[(tile + 1)] > 0) &&
                       (counts[(tile + 2)] > 0) &&
                       (counts[(tile + 3)] > 0) &&
                       (counts[(tile + 4)] > 0) &&
                       (counts[(tile + 5)] > 0)) {
                    flagJ = 1;
                }

                if ((tile % 9 <= 6) && (counts[tile] > 1) &&
                    (counts[(tile + 1)] > 1) &&
                    (counts[(tile + 2)] > 1)) {
                    flagG = 1;
                }

                if ((tile % 9 <= 6) && (counts[(tile % 9)] > 0) &&
                       (counts[(tile % 9 + 1)] > 0) &&
                       (counts[(tile % 9 + 2)] > 0) && (hasStraight == 0) &&
                       (((counts[(tile % 9 + 9)] > 0) &&
                        (counts[(tile % 9 + 10)] > 0) &&
                        (counts[(tile % 9 + 11)] > 0)) ||
                        ((counts[(tile % 9 + 18)] > 0) &&
                        (counts[(tile % 9 + 19)] > 0) &&
                        (counts[(tile % 9 + 20)] > 0)))) {
                    hasStraight = 1;
                }

                if ((suitCount == 3) && (tile <= 6) &&
                    (counts[tile] > 2) &&
                    (counts[((tile + 1) % 9 + 9)] > 2) &&
                    (counts[((tile + 2) % 9 + 18)] > 2)) {
                    flagE = 1;
                }

                if ((suitCount == 3) && (tile <= 6) &&
                    (counts[tile] > 0) &&
                    (counts[(tile + 1)] > 0) &&
                    (counts[(tile + 2)] > 0) &&
                    (counts[(tile % 9 + 9)] > 0) &&
                    (counts[((tile + 1) % 9 + 9)] > 0) &&
                    (counts[((tile + 2) % 9 + 9)] > 0) &&
                    (counts[(tile % 9 + 18)] > 0) &&
                    (counts[((tile + 1) % 9 + 18)] > 0) &&
                    (counts[((tile + 2) % 9 + 18)] > 0)) {
                    flagD = 1;
                }

                if ((tile == 0) && (counts[tile] > 0) &&
                    (counts[(tile + 1)] > 0) &&
                    (counts[(tile + 2)] > 0) &&
                    (counts[((tile + 3) % 9 + 9)] > 0) &&
                    (counts[((tile + 4) % 9 + 9)] > 0) &&
                    (counts[((tile + 5) % 9 + 9)] > 0) &&
                    (counts[((tile + 6) % 9 + 18)] > 0) &&
                    (counts[((tile + 7) % 9 + 18)] > 0) &&
                    (counts[((tile + 8) % 9 + 18)] > 0)) {
                    flagF = 1;
                }

                if ((suitTiles[0] > 8) && (counts[0] > 0) &&
                    (counts[1] > 0) &&
                    (counts[2] > 0) &&
                    (counts[3] > 0) &&
                    (counts[4] > 0) &&
                    (counts[5] > 0) &&
                    (counts[6] > 0) &&
                    (counts[7] > 0) &&
                    (counts[8] > 0)) {
                    flagL = 1;
                } else if ((suitTiles[1] > 8) && (counts[9] > 0) &&
                    (counts[10] > 0) &&
                    (counts[11] > 0) &&
                    (counts[12] > 0) &&
                    (counts[13] > 0) &&
                    (counts[14] > 0) &&
                    (counts[15] > 0) &&
                    (counts[16] > 0) &&
                    (counts[17] > 0)) {
                    flagL = 1;
                } else if ((suitTiles[2] > 8) && (counts[18] > 0) &&
                    (counts[19] > 0) &&
                    (counts[20] > 0) &&
                    (counts[21] > 0) &&
                    (counts[22] > 0) &&
                    (counts[23] > 0) &&
                    (counts[24] > 0) &&
                    (counts[25] > 0) &&
                    (counts[26] > 0)) {
                    flagL = 1;
                }

                if ((suitCount == 1) && (suitTiles[3] == 0)) {
                    if ((counts[0] == 2) && (counts[1] == 2) &&
                          (counts[2] == 2) && (counts[6] == 2) &&
                          (counts[7] == 2) && (counts[8] == 2)) {
                        flagA = 1;
                    } else if ((counts[9] == 2) && (counts[10] == 2) &&
                                 (counts[11] == 2) && (counts[15] == 2) &&
                                 (counts[16] == 2) && (counts[17] == 2)) {
                        flagA = 1;
                    } else if ((counts[18] == 2) && (counts[19] == 2) &&
                                 (counts[20] == 2) && (counts[24] == 2) &&
                                 (counts[25] == 2) && (counts[26] == 2)) {
                        flagA = 1;
                    }
                }

                if ((suitTiles[tile / 9] > 8) && (tile % 9 <= 6) &&
                    (counts[tile] > 2) &&
                    (counts[(tile + 1)] > 2) &&
                    (counts[(tile + 2)] > 2)) {
                    flagN = 1;
                }

                if ((suitTiles[tile / 9] > 11) && (tile % 9 <= 6) &&
                    (counts[tile] > 3) &&
                    (counts[(tile + 1)] > 3) &&
                    (counts[(tile + 2)] > 3)) {
                    flagM = 1;
                }

                if ((suitTiles[tile / 9] > 8) && (tile % 9 <= 6) &&
                    (counts[tile] > 2) &&
                    (counts[(tile + 1)] > 2) &&
                    (counts[(tile + 2)] > 2)) {
                    flagI = 1;
                }

                if ((suitTiles[tile / 9] > 11) && (tile % 9 <= 5) &&
                    (counts[tile] > 2) &&
                    (counts[(tile + 1)] > 2) &&
                    (counts[(tile + 2)] > 2) &&
                    (counts[(tile + 3)] > 2)) {
                    flagH = 1;
                }

                if ((suitTiles[tile / 9] > 11) &&
                    (((tile % 9 <= 4) && (counts[tile] > 0) &&
                    (counts[(tile + 1)] > 1) &&
                    (counts[(tile + 2)] > 2) &&
                    (counts[(tile + 3)] > 2) &&
                    (counts[(tile + 4)] > 1) &&
                    (counts[(tile + 5)] > 0)) ||
                    ((tile % 9 == 0) && (counts[tile] > 0) &&
                    (counts[(tile + 1)] > 0) &&
                    (counts[(tile + 2)] > 1) &&
                    (counts[(tile + 3)] > 0) &&
                    (counts[(tile + 4)] > 1) &&
                    (counts[(tile + 5)] > 0) &&
                    (counts[(tile + 6)] > 1) &&
                    (counts[(tile + 7)] > 0) &&
                    (counts[(tile + 8)] > 0)))) {
                    flagK = 1;
                }

                if ((tile % 9 > 2) && (tile == 3)) {
                    for (int i = 0; i < 6; i++) {
                        if ((counts[(tile + i)] > 0) ||
                           (counts[(tile + i + 9)] > 0) ||
                           (counts[(tile + i + 18)] > 0)) {
                            pureStraightA = 0;
                            break;
                        }
                        pureStraightA = 1;
                    }
                }

                if ((tile % 9 < 6) && (tile == 0)) {
                    for (int i = 0; i < 6; i++) {
                        if ((counts[(tile + i)] > 0) ||
                           (counts[(tile + i + 9)] > 0) ||
                           (counts[(tile + i + 18)] > 0)) {
                            pureStraightB = 0;
                            break;
                        }
                        pureStraightB = 1;
                    }
                }
            }

            if ((tile == 19) || (tile == 20) ||
                (tile == 21) || (tile == 23) ||
                (tile == 25) || (tile == 32)) {
                specialCount += counts[tile];
            }

            int flagOne = tile % 9;

            if ((flagOne == 0) && (counts[tile] >= 3)) {
                simpleCount += counts[tile];
            }

            if ((flagOne == 8) && (counts[tile] >= 3)) {
                simpleCount += counts[tile];
            }

            if ((counts[tile] == 1) && (flagOne >= 1) &&
                (flagOne <= 7)) {
                simpleCount++;
            }

            if ((counts[tile] == 2) && (flagOne >= 1) &&
                (flagOne <= 7)) {
                simpleCount++;
            }

            if (tile < 27) {
                int edge = tile % 9;
                if (((edge == 8) || (edge == 0)) && (counts[tile] > 0)) {
                    terminalCount += counts[tile];
                }
            }

            if (tile < 27) {
                int edge = tile % 9;
                if ((edge == 8) && (counts[tile] > 0)) {
                    hasOne += counts[tile];
                    flagB = 1;
                }

                if ((edge == 0) && (counts[tile] > 0)) {
                    hasOne += counts[tile];
                    outerOnes = 1;
                }
            }

            // honours only count once both a one and a nine are present
            if ((outerOnes != 0) && (flagB != 0) && (tile >= 27) && (tile < 34) && (counts[tile] > 0)) {
                hasOne += counts[tile];
            }

		}

		for (int tile = 0; tile < 27; tile++) {
			if (tile % 9 < 9 && counts[tile] == 2 && counts[tile + 1] == 2) {
				pairSequences += 2;
			}
		}

		if (counts[31] > 2 && counts[32] > 2 && counts[33] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 0);
			markFan(score.fanTable, 47);
            markFan(score.fanTable, 9);
            markFan(score.fanTable, 58);
            markFan(score.fanTable, 53);
		}
		if (counts[27] > 2 && counts[28] > 2 && counts[29] > 2 && counts[30] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 1);
            markFan(score.fanTable, 8);
            markFan(score.fanTable, 17);
		}
		if (suitCount == 1 && specialCount == 14) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 2);
            markFan(score.fanTable, 48);
		}
		if (suitCount == 1 && suitTiles[3] == 0 && simpleCount == 13) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 3);
            markFan(score.fanTable, 21);
            markFan(score.fanTable, 27);
		}
		if (kanCount == 4) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 4);
            markFan(score.fanTable, 16);
            markFan(score.fanTable, 56);
            markFan(score.fanTable, 52);
            markFan(score.fanTable, 73);
            markFan(score.fanTable, 66);
		}
		if (suitCount == 1 && suitTiles[3] == 0 && pairSequences == 12) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 5);
            markFan(score.fanTable, 50);
            markFan(score.fanTable, 18);
            markFan(score.fanTable, 21);
		}
		if (counts[0] > 0 && counts[8] > 0 && counts[9] > 0 && counts[17] > 0 && counts[18] > 0 && counts[26] > 0 && counts[27] > 0 && counts[28] > 0 && counts[29] > 0 && counts[30] > 0 && counts[31] > 0 && counts[32] > 0 && counts[33] > 0 && counts[0] + counts[8] + counts[9] + counts[17] + counts[18] + counts[26] + counts[27] + counts[28] + counts[29] + counts[30] + counts[31] + counts[32] + counts[33] > 13) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 6);
            markFan(score.fanTable, 50);
            markFan(score.fanTable, 55);
		}
		if (terminalCount == 14) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 7);
            markFan(score.fanTable, 47);
            markFan(score.fanTable, 17);
		}
		if (counts[27] > 1 && counts[28] > 1 && counts[29] > 1 && counts[30] > 1) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 8);
            markFan(score.fanTable, 37);
		}
		if (counts[31] > 1 && counts[32] > 1 && counts[33] > 1) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 9);
            markFan(score.fanTable, 58);
            markFan(score.fanTable, 53);
		}
		if (suitTiles[3] == 14) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 10);
            markFan(score.fanTable, 47);
		}
		if (openTriplets == 4 && openPair != 0 && openTiles.length == 14 || openTiles.length == 12 && openTriplets == 3 && lastTile == true) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 11);
            markFan(score.fanTable, 47);
            markFan(score.fanTable, 61);
		}
		if (flagA != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 12);
            markFan(score.fanTable, 21);
            markFan(score.fanTable, 18);
            markFan(score.fanTable, 61);
            markFan(score.fanTable, 68);
		}
		if (flagM != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 13);
            markFan(score.fanTable, 18);
            markFan(score.fanTable, 22);
            markFan(score.fanTable, 23);
            markFan(score.fanTable, 68);
		}
		if (flagH != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 14);
            markFan(score.fanTable, 22);
            markFan(score.fanTable, 23);
            markFan(score.fanTable, 47);
		}
		if (flagK != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 15);
            markFan(score.fanTable, 27);
            markFan(score.fanTable, 68);
            markFan(score.fanTable, 70);
		}
		if (kanCount == 3) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 16);
            markFan(score.fanTable, 56);
            markFan(score.fanTable, 52);
            markFan(score.fanTable, 73);
            markFan(score.fanTable, 66);
		}
		if (hasOne >= 14) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 17);
		}
		if (score.pairCount == 6) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 18);
            markFan(score.fanTable, 68);
            markFan(score.fanTable, 69);
            markFan(score.fanTable, 70);
		}
		if (suitCount == 1 && suitTiles[3] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 21);
		}
		if (flagN != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 22);
            markFan(score.fanTable, 23);
            markFan(score.fanTable, 68);
		}
		if (flagI != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 23);
		}
		if (suitTiles[3] == 0 && pureStraightB != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 24);
            markFan(score.fanTable, 35);
            markFan(score.fanTable, 75);
		}
		if (suitTiles[3] == 0 && pureStraightA != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 26);
            markFan(score.fanTable, 36);
            markFan(score.fanTable, 75);
		}
		if (flagL != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 27);
            markFan(score.fanTable, 70);
		}
		if (counts[0] == 0 && counts[1] == 0 && counts[2] == 0 && counts[3] == 0 && counts[4] == 0 && counts[9] == 0 && counts[10] == 0 && counts[11] == 0 && counts[12] == 0 && counts[13] == 0 && counts[18] == 0 && counts[19] == 0 && counts[20] == 0 && counts[21] == 0 && counts[22] == 0 && suitTiles[3] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 35);
            markFan(score.fanTable, 75);
		}
		if (counts[4] == 0 && counts[5] == 0 && counts[6] == 0 && counts[7] == 0 && counts[8] == 0 && counts[13] == 0 && counts[14] == 0 && counts[15] == 0 && counts[16] == 0 && counts[17] == 0 && counts[22] == 0 && counts[23] == 0 && counts[24] == 0 && counts[25] == 0 && counts[26] == 0 && suitTiles[3] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 36);
            markFan(score.fanTable, 75);
		}
		if (openCounts[27] > 2 && openCounts[28] > 2 && openCounts[29] > 2 || openCounts[28] > 2 && openCounts[29] > 2 && openCounts[30] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 37);
		}
		if (flagF != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 38);
		}
		if (flagD != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 40);
            markFan(score.fanTable, 69);
		}
		if (flagE != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 41);
		}
		if (selfDrawn && GameScreen.discardCount == 55) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 43);
            markFan(score.fanTable, 79);
		}
		if (!selfDrawn && GameScreen.discardCount == 56) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 44);
		}
		if (triplets > 3) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 47);
		}
		if (suitCount == 1 && suitTiles[3] > 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 48);
		}
		if (suitCount == 3 && (counts[33] > 0 || counts[32] > 0 || counts[31] > 0) && (counts[30] > 0 || counts[29] > 0 || counts[28] > 0 || counts[27] > 0)) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 50);
		}
		if (winFlagB == 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 52);
		}
		if (counts[33] > 2 && counts[32] > 2 || counts[33] > 2 && counts[31] > 2 || counts[31] > 2 && counts[32] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 53);
            markFan(score.fanTable, 58);
		}
		if (winFlag == 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 56);
		}
		if (openCounts[33] > 2 || openCounts[32] > 2 || openCounts[31] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 58);
		}
		if (openTiles.length == 14 && ((selfDrawn ? false : true))) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 61);
		}
		if (winFlagB == 1) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 66);
		}
		if (counts[0] == 0 && counts[8] == 0 && counts[9] == 0 && counts[17] == 0 && counts[18] == 0 && counts[26] == 0 && counts[27] == 0 && counts[28] == 0 && counts[29] == 0 && counts[30] == 0 && counts[31] == 0 && counts[32] == 0 && counts[33] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 67);
		}
		if (flagG != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 68);
		}
		if (hasStraight != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 69);
		}
		if (flagJ != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 70);
		}
		if (winFlag == 1) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 73);
		}
		if (suitCount == 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 74);
		}
		if (suitTiles[3] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 75);
		}
		if (selfDrawn) {
			if (lastTile == true) {
				fanTotal += fanScore(score.fanTable, score.fanAwarded, 45);
			} else {
				fanTotal += fanScore(score.fanTable, score.fanAwarded, 79);
			}
		}
		if (score.sequenceCount == 4) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 62);
		}
		if (fanTotal == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 42);
		}
		return fanTotal;
	}

	// Awards the fan at idx unless it was excluded, returning its value.
	public static int fanScore(byte[] tiles, boolean tilePicked[], int idx) {
		int value;
		if (tiles[idx] != -1) {
			tilePicked[idx] = true;
			value = GameScreen.fanScores[idx];
		} else {
			value = 0;
		}
		return value;
	}

	// Excludes the fan at idx from being awarded later.
	public static void markFan(byte[] tiles, int idx) {
		tiles[idx] = -1;
	}

	public static int calculateFan(int hand[], int setTiles[], int handSize, boolean selfDrawn, boolean lastTile, ScoreState score) {
		HandAnalyzer hand2 = new HandAnalyzer();
		sortTiles(setTiles, handSize);
		countTiles(setTiles, handSize, hand2);
		if (setTiles.length == 14 && isAllPairs(hand2, score)) {
			HandAnalyzer hand3 = new HandAnalyzer();
			sortTiles(hand, 14);
			countTiles(hand, 14, hand3);
			return scoreHand(hand, setTiles, selfDrawn, lastTile, score);
		}
		if (canFormMelds(hand2, score)) {
			HandAnalyzer hand3 = new HandAnalyzer();
			sortTiles(hand, 14);
			countTiles(hand, 14, hand3);
			score.tripletCount = score.sequenceCount = 0;
			if (canFormMelds(hand3, score)) {
				return scoreHand(hand, setTiles, selfDrawn, lastTile, score);
			}
		}
		if (isThirteenOrphans(hand2)) {
			if (selfDrawn) {
				fanTotal = fanScore(score.fanTable, score.fanAwarded, 6);
                markFan(score.fanTable, 50);
                markFan(score.fanTable, 55);
				return fanTotal;
			} else {
                fanTotal = fanScore(score.fanTable, score.fanAwarded, 6);
                markFan(score.fanTable, 50);
                markFan(score.fanTable, 55);
				return fanTotal;
			}
		} else {
			return 0;
		}
	}
}
