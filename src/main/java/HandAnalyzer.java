/**
 * Decides whether a 14-tile hand of indices 0 to 33 splits into a recognised winning shape and, if
 * so, adds up the fan it earns. calculateFan is the entry point: it sorts and groups the concealed
 * tiles into distinct values with counts, then tries an all-pairs split, then a recursive split
 * into triplets, sequences and one pair, and finally the isThirteenOrphans shape. A successful
 * split goes to scoreHand, which builds a 34-slot histogram, sets pattern flags and awards fans in
 * a fixed order through fanScore, while markFan blocks fans that an awarded one excludes. Results
 * come back through the caller's ScoreState (fanTable, fanAwarded and the pair, triplet and
 * sequence counts) and the static fanTotal, and the kong counters are static fields that this
 * class only reads.
 */
public class HandAnalyzer {
	/**
	 * Number of leading slots in use in tileValues and tileCounts; later slots hold stale data and
	 * are never read.
	 */
	private int tileKinds;
	/**
	 * Parallel to tileCounts: slot j holds one distinct tile value and tileCounts[j] how often it
	 * occurs. Fourteen slots fit a 14-tile hand in which every value differs.
	 */
	private int[] tileValues = new int[14];
	private int[] tileCounts = new int[14];
	/**
	 * Compared slot by slot with a grouped hand's values in isThirteenOrphans; only the first 13
	 * entries are read.
	 */
	private static int[] orphanTiles;
	/**
	 * Read by scoreHand to choose fans; no code in this class assigns these counters, so the
	 * caller must set them before scoring.
	 */
	public static int exposedKongCount;
	public static int concealedKongCount;
	public static int kongCount;
	/**
	 * Running fan sum: zeroed at the start of scoreHand, overwritten on the isThirteenOrphans
	 * path, and returned by calculateFan.
	 */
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

	/**
	 * Compacts hand into target, keeping only kinds whose count is still positive, in their
	 * existing order. The recursive splitters call it after lowering counts, so a kind brought to
	 * zero disappears and the kinds == 1 base case can be reached; because the order is kept,
	 * ascending values stay ascending, which isSequence's adjacent-slot test relies on.
	 */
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

	/**
	 * Groups the first count entries of tiles into distinct values with counts, using a linear
	 * search over the kinds found so far. Kinds are stored in order of first appearance, so
	 * callers sort first to get ascending values. Example: 3,3,5 gives values {3,5} with counts
	 * {2,1} and tileKinds 2.
	 */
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

	/**
	 * Recursively checks that every tile can be paired off. It removes two from the first kind
	 * that allows it, recurses on the compacted remainder, and puts the two back if that fails
	 * before trying the next kind. On success the removed counts are left lowered in hand.
	 */
	private static boolean isAllPairs(HandAnalyzer hand, ScoreState score) {
		int kinds = hand.tileKinds;
		// Base case: a single kind must hold exactly one pair, so a last kind holding four fails
		// here. An empty hand has zero kinds, runs no loop and yields false.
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
				// Incremented once per level on the way back up, not in the base case, so a
				// 14-tile hand of seven pairs ends with pairCount 6 (six removals plus the final
				// pair); scoreHand tests for exactly that value.
				score.pairCount++;
				return true;
			}
			hand.tileCounts[i] += 2;
		}

		return false;
	}

	/**
	 * Recursive split into triplets and sequences ending in exactly one pair, sharing the base
	 * case of isAllPairs. At each kind it tries a triplet first, then a sequence starting there,
	 * and undoes each attempt before moving on so later branches see the original counts. The
	 * counters in score grow by one per meld of the first decomposition found.
	 */
	private static boolean canFormMelds(HandAnalyzer hand, ScoreState score) {
		int kinds = hand.tileKinds;
		if (kinds == 1) {
			return hand.tileCounts[0] == 2;
		}
		HandAnalyzer rest = new HandAnalyzer();
		for (int i = 0; i < kinds; i++) {
			// A kind holding four tries a triplet here and keeps one tile, which must then join a
			// sequence or the pair.
			if (hand.tileCounts[i] >= 3) {
				hand.tileCounts[i] -= 3;
				copyPositiveTiles(hand, rest);
				if (canFormMelds(rest, score)) {
					score.tripletCount++;
					return true;
				}
				hand.tileCounts[i] += 3;
			}
			// A sequence needs two more kinds after i; the kinds are distinct and ascending, so
			// adjacent slots with a difference of 1 are consecutive values.
			if (kinds <= i + 2 || !isSequence(hand.tileValues[i], hand.tileValues[i + 1], hand.tileValues[i + 2])) {
				continue;
			}
			hand.tileCounts[i]--;
			hand.tileCounts[i + 1]--;
			hand.tileCounts[i + 2]--;
			copyPositiveTiles(hand, rest);
			if (canFormMelds(rest, score)) {
				score.sequenceCount++;
				System.out.println("shunzi == " + score.sequenceCount);
				return true;
			}
			// Restores all three counts so the next index starts from the unchanged hand.
			hand.tileCounts[i]++;
			hand.tileCounts[i + 1]++;
			hand.tileCounts[i + 2]++;
		}

		return false;
	}

	/**
	 * Checks for three consecutive values inside one nine-value group: the sorted copy must step
	 * by exactly 1 and each value / 9 must agree. Example: 6,7,8 passes (all / 9 give 0), while
	 * 7,8,9 fails because 9 / 9 is 1.
	 */
	private static boolean isSequence(int first, int second, int third) {
		int tiles[] = new int[3];
		tiles[0] = first;
		tiles[1] = second;
		tiles[2] = third;
		sortTiles(tiles, 3);
		// Values from 27 up never form sequences; canFormMelds passes the smallest value first, so
		// this rejects any run starting in that range.
		if (first >= 27) {
			return false;
		}
		int suits[] = new int[3];
		suits[0] = first / 9;
		suits[1] = second / 9;
		suits[2] = third / 9;
		return tiles[2] - tiles[1] == 1 && tiles[1] - tiles[0] == 1 && suits[0] == suits[1] && suits[1] == suits[2];
	}

	/**
	 * In-place ascending bubble sort of the first count entries; each pass moves the smallest
	 * remaining value down to position i.
	 */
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

	/**
	 * Requires exactly 13 distinct kinds that match orphanTiles[0..12] slot by slot, with one of
	 * them held twice. The slot-by-slot comparison only works because calculateFan has sorted the
	 * tiles.
	 */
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

	/**
	 * Scores a hand already known to split validly. It builds a count per tile index and per
	 * group, sets pattern flags in one pass over all 34 indices, then awards fans in a fixed
	 * order. Each award marks the fans it excludes, so a later fanScore for an excluded index adds
	 * 0.
	 */
	private static int scoreHand(int tiles[], int concealedTiles[], boolean selfDrawn, boolean afterKong, ScoreState score) {
		fanTotal = 0;
		HandAnalyzer hand = new HandAnalyzer();
		// Works on a copy, so the caller's tiles array is left as passed.
		int[] sorted = new int[14];
		for (int i = 0; i < 14; i++) {
			sorted[i] = tiles[i];
		}

		sortTiles(sorted, 14);
		countTiles(sorted, 14, hand);
		int triplets = 0;
		int concealedTriplets = 0;
		int concealedPair = 0;
		int sameTripleSuit = 0;
		int suitCount = 0;
		// Histograms indexed by tile value: counts covers the whole hand, concealedCounts only
		// concealedTiles, which may be shorter than 14.
		int counts[] = new int[34];
		int concealedCounts[] = new int[34];
		int suitTiles[] = new int[4];
		for (int i = 0; i < 34; i++) {
			counts[i] = 0;
			concealedCounts[i] = 0;
		}

		for (int i = 0; i < 4; i++) {
			suitTiles[i] = 0;
		}

		for (int i = 0; i < 14; i++) {
			counts[sorted[i]]++;
		}

		for (int i = 0; i < concealedTiles.length; i++) {
			concealedCounts[concealedTiles[i]]++;
		}

		int firstConcealedRank = 0;
		for (int i = 0; i < 34; i++) {
			// Exactly 3, so a value held four times does not count as a triplet here.
			if (counts[i] == 3) {
				triplets++;
			}
			if (concealedCounts[i] == 3) {
				// concealedTriplets counts concealed values held exactly three times and feeds the
				// award for fan 11.
				if (++concealedTriplets == 1) {
					firstConcealedRank = i % 9;
				}
				if (concealedTriplets > 1) {
					int previousRank = firstConcealedRank;
					firstConcealedRank = i % 9;
					if (previousRank == firstConcealedRank) {
						sameTripleSuit++;
					}
				}
			}
			// Set when any concealed value is held exactly twice.
			if (concealedCounts[i] == 2) {
				concealedPair = 1;
			}
		}

		// Group index is value / 9: 0 to 2 for the nine-value groups, 3 for values 27 to 33.
		for (int i = 0; i < 14; i++) {
			suitTiles[sorted[i] / 9]++;
		}

		// Only groups 0 to 2 count, so a hand of one group plus group-3 tiles still has suitCount
		// 1; later checks add suitTiles[3] tests to tell these apart.
		for (int i = 0; i < 3; i++) {
			if (suitTiles[i] > 0) {
				suitCount++;
			}
		}

		int greenCount = 0;
		int nineGatesCount = 0;
		int pureTerminalChows = 0;
		int pairSequences = 0;
		int hasOne = 0;
		int terminalCount = 0;
		int outsideCount = 0;
		int hasNine = 0;
		int mixedDoubleChow = 0;
		int mixedTripleChow = 0;
		int mixedShiftedPungs = 0;
		int mixedStraight = 0;
		int pureDoubleChow = 0;
		int fourShiftedPungs = 0;
		int pureShiftedPungs = 0;
		int shortStraight = 0;
		int fourShiftedChows = 0;
		int lowerTiles = 0;
		int upperTiles = 0;
		int pureStraight = 0;
		int quadrupleChow = 0;
		int pureTripleChow = 0;
		// Single pass setting pattern flags; most checks apply only below 27, and several
		// re-evaluate fixed indices on every iteration, which is harmless because they only ever
		// set their flag to 1.
		for (int tile = 0; tile < 34; tile++) {
            if (tile < 27) {
                // Rank limit 3 keeps tile + 5 in the same group: rank 3 + 5 is 8.
                if ((tile % 9 <= 3) && (counts[tile] > 0) &&
                       (counts[(tile + 1)] > 0) &&
                       (counts[(tile + 2)] > 0) &&
                       (counts[(tile + 3)] > 0) &&
                       (counts[(tile + 4)] > 0) &&
                       (counts[(tile + 5)] > 0)) {
                    shortStraight = 1;
                }

                if ((tile % 9 <= 6) && (counts[tile] > 1) &&
                    (counts[(tile + 1)] > 1) &&
                    (counts[(tile + 2)] > 1)) {
                    pureDoubleChow = 1;
                }

                // Uses tile % 9, so the first run is always read from group 0 at ranks r..r+2, and
                // the same ranks must appear in group 1 or group 2.
                if ((tile % 9 <= 6) && (counts[(tile % 9)] > 0) &&
                       (counts[(tile % 9 + 1)] > 0) &&
                       (counts[(tile % 9 + 2)] > 0) && (mixedDoubleChow == 0) &&
                       (((counts[(tile % 9 + 9)] > 0) &&
                        (counts[(tile % 9 + 10)] > 0) &&
                        (counts[(tile % 9 + 11)] > 0)) ||
                        ((counts[(tile % 9 + 18)] > 0) &&
                        (counts[(tile % 9 + 19)] > 0) &&
                        (counts[(tile % 9 + 20)] > 0)))) {
                    mixedDoubleChow = 1;
                }

                // Because tile <= 6, the first triplet lies in group 0, the next rank in group 1
                // and the one after in group 2; for example, tile 2 checks indices 2, 12 and 22.
                if ((suitCount == 3) && (tile <= 6) &&
                    (counts[tile] > 2) &&
                    (counts[((tile + 1) % 9 + 9)] > 2) &&
                    (counts[((tile + 2) % 9 + 18)] > 2)) {
                    mixedShiftedPungs = 1;
                }

                // Ranks r, r+1 and r+2 must all be present in every one of the three groups.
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
                    mixedTripleChow = 1;
                }

                // Only tile 0 qualifies: ranks 0-2 in group 0, ranks 3-5 in group 1 and ranks 6-8
                // in group 2, which reads indices 0-2, 12-14 and 24-26.
                if ((tile == 0) && (counts[tile] > 0) &&
                    (counts[(tile + 1)] > 0) &&
                    (counts[(tile + 2)] > 0) &&
                    (counts[((tile + 3) % 9 + 9)] > 0) &&
                    (counts[((tile + 4) % 9 + 9)] > 0) &&
                    (counts[((tile + 5) % 9 + 9)] > 0) &&
                    (counts[((tile + 6) % 9 + 18)] > 0) &&
                    (counts[((tile + 7) % 9 + 18)] > 0) &&
                    (counts[((tile + 8) % 9 + 18)] > 0)) {
                    mixedStraight = 1;
                }

                // Needs more than 8 tiles in one group and all nine of its values present; the
                // groups are tried in order and the first match wins.
                if ((suitTiles[0] > 8) && (counts[0] > 0) &&
                    (counts[1] > 0) &&
                    (counts[2] > 0) &&
                    (counts[3] > 0) &&
                    (counts[4] > 0) &&
                    (counts[5] > 0) &&
                    (counts[6] > 0) &&
                    (counts[7] > 0) &&
                    (counts[8] > 0)) {
                    pureStraight = 1;
                } else if ((suitTiles[1] > 8) && (counts[9] > 0) &&
                    (counts[10] > 0) &&
                    (counts[11] > 0) &&
                    (counts[12] > 0) &&
                    (counts[13] > 0) &&
                    (counts[14] > 0) &&
                    (counts[15] > 0) &&
                    (counts[16] > 0) &&
                    (counts[17] > 0)) {
                    pureStraight = 1;
                } else if ((suitTiles[2] > 8) && (counts[18] > 0) &&
                    (counts[19] > 0) &&
                    (counts[20] > 0) &&
                    (counts[21] > 0) &&
                    (counts[22] > 0) &&
                    (counts[23] > 0) &&
                    (counts[24] > 0) &&
                    (counts[25] > 0) &&
                    (counts[26] > 0)) {
                    pureStraight = 1;
                }

                // One group and no group-3 tiles, with ranks 0, 1, 2, 6, 7 and 8 each held exactly
                // twice, which accounts for 12 of the 14 tiles.
                if ((suitCount == 1) && (suitTiles[3] == 0)) {
                    if ((counts[0] == 2) && (counts[1] == 2) &&
                          (counts[2] == 2) && (counts[6] == 2) &&
                          (counts[7] == 2) && (counts[8] == 2)) {
                        pureTerminalChows = 1;
                    } else if ((counts[9] == 2) && (counts[10] == 2) &&
                                 (counts[11] == 2) && (counts[15] == 2) &&
                                 (counts[16] == 2) && (counts[17] == 2)) {
                        pureTerminalChows = 1;
                    } else if ((counts[18] == 2) && (counts[19] == 2) &&
                                 (counts[20] == 2) && (counts[24] == 2) &&
                                 (counts[25] == 2) && (counts[26] == 2)) {
                        pureTerminalChows = 1;
                    }
                }

                if ((suitTiles[tile / 9] > 8) && (tile % 9 <= 6) &&
                    (counts[tile] > 2) &&
                    (counts[(tile + 1)] > 2) &&
                    (counts[(tile + 2)] > 2)) {
                    pureTripleChow = 1;
                }

                // More than 11 tiles in the group and four of each of three consecutive values, 12
                // tiles in all.
                if ((suitTiles[tile / 9] > 11) && (tile % 9 <= 6) &&
                    (counts[tile] > 3) &&
                    (counts[(tile + 1)] > 3) &&
                    (counts[(tile + 2)] > 3)) {
                    quadrupleChow = 1;
                }

                if ((suitTiles[tile / 9] > 8) && (tile % 9 <= 6) &&
                    (counts[tile] > 2) &&
                    (counts[(tile + 1)] > 2) &&
                    (counts[(tile + 2)] > 2)) {
                    pureShiftedPungs = 1;
                }

                // Rank limit 5 keeps tile + 3 inside the group.
                if ((suitTiles[tile / 9] > 11) && (tile % 9 <= 5) &&
                    (counts[tile] > 2) &&
                    (counts[(tile + 1)] > 2) &&
                    (counts[(tile + 2)] > 2) &&
                    (counts[(tile + 3)] > 2)) {
                    fourShiftedPungs = 1;
                }

                // Two accepted shapes in one group of more than 11 tiles: counts of at least
                // 1,2,3,3,2,1 over six consecutive values, or a rank-0 start with counts of at
                // least 1,1,2,1,2,1,2,1,1 over the whole group.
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
                    fourShiftedChows = 1;
                }

                // Runs only at tile 3. lowerTiles ends as 1 only if ranks 3 to 8 are empty in all
                // three groups; any tile found there resets it to 0 and stops the loop.
                if ((tile % 9 > 2) && (tile == 3)) {
                    for (int i = 0; i < 6; i++) {
                        if ((counts[(tile + i)] > 0) ||
                           (counts[(tile + i + 9)] > 0) ||
                           (counts[(tile + i + 18)] > 0)) {
                            lowerTiles = 0;
                            break;
                        }
                        lowerTiles = 1;
                    }
                }

                // Runs only at tile 0. upperTiles ends as 1 only if ranks 0 to 5 are empty in all
                // three groups.
                if ((tile % 9 < 6) && (tile == 0)) {
                    for (int i = 0; i < 6; i++) {
                        if ((counts[(tile + i)] > 0) ||
                           (counts[(tile + i + 9)] > 0) ||
                           (counts[(tile + i + 18)] > 0)) {
                            upperTiles = 0;
                            break;
                        }
                        upperTiles = 1;
                    }
                }
            }

            // Sums the counts at the six listed indices; fan 2 later needs all 14 tiles to fall on
            // them.
            if ((tile == 19) || (tile == 20) ||
                (tile == 21) || (tile == 23) ||
                (tile == 25) || (tile == 32)) {
                greenCount += counts[tile];
            }

            int rank = tile % 9;

            // Adds the full count of a rank 0 or rank 8 value held at least three times, plus 1
            // for each rank 1-7 value held once or twice. Example: counts 3,1,1,1,2,1,1,1,3 across
            // one group give 3 + 7 + 3 = 13, the value fan 3 needs. Values from 27 also get a rank
            // here, but fan 3 also needs suitTiles[3] to be 0.
            if ((rank == 0) && (counts[tile] >= 3)) {
                nineGatesCount += counts[tile];
            }

            if ((rank == 8) && (counts[tile] >= 3)) {
                nineGatesCount += counts[tile];
            }

            if ((counts[tile] == 1) && (rank >= 1) &&
                (rank <= 7)) {
                nineGatesCount++;
            }

            if ((counts[tile] == 2) && (rank >= 1) &&
                (rank <= 7)) {
                nineGatesCount++;
            }

            // Counts tiles of rank 0 or 8 in groups 0 to 2; 14 means the whole hand is made of
            // them.
            if (tile < 27) {
                if (((rank == 8) || (rank == 0)) && (counts[tile] > 0)) {
                    terminalCount += counts[tile];
                }
            }

            // Values 27 and up come after all group values in the loop, so hasOne and hasNine are
            // final by the time the honour test below reads them.
            if (tile < 27) {
                if ((rank == 8) && (counts[tile] > 0)) {
                    outsideCount += counts[tile];
                    hasNine = 1;
                }

                if ((rank == 0) && (counts[tile] > 0)) {
                    outsideCount += counts[tile];
                    hasOne = 1;
                }
            }

            // honours only count once both a one and a nine are present
            if ((hasOne != 0) && (hasNine != 0) && (tile >= 27) && (tile < 34) && (counts[tile] > 0)) {
                outsideCount += counts[tile];
            }

		}

		// Adds 2 for each value held exactly twice whose next value is also held exactly twice.
		// Seven consecutive pairs in one group, such as ranks 0 to 6, give six adjacent links and
		// so 12.
		for (int tile = 0; tile < 27; tile++) {
			if (tile % 9 < 9 && counts[tile] == 2 && counts[tile + 1] == 2) {
				pairSequences += 2;
			}
		}

		// Start of the award phase. The order matters: each fan marks the ones it excludes, so a
		// later fanScore for those indices returns 0. Example: with three or more of each of 31,
		// 32 and 33, fan 0 is awarded, fan 9 is marked, and the check for fan 9 further down then
		// adds nothing.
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
		if (suitCount == 1 && greenCount == 14) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 2);
            markFan(score.fanTable, 48);
		}
		if (suitCount == 1 && suitTiles[3] == 0 && nineGatesCount == 13) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 3);
            markFan(score.fanTable, 21);
            markFan(score.fanTable, 27);
		}
		if (kongCount == 4) {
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
		// All 13 listed values must be present and their sum must exceed 13, so all 14 tiles lie
		// on them.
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
		// && binds tighter than ||: either four concealed triplets with a concealed pair among 14
		// concealed tiles, or three concealed triplets among 12 concealed tiles with afterKong
		// set.
		if (concealedTriplets == 4 && concealedPair != 0 && concealedTiles.length == 14 || concealedTiles.length == 12 && concealedTriplets == 3 && afterKong) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 11);
            markFan(score.fanTable, 47);
            markFan(score.fanTable, 61);
		}
		if (pureTerminalChows != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 12);
            markFan(score.fanTable, 21);
            markFan(score.fanTable, 18);
            markFan(score.fanTable, 61);
            markFan(score.fanTable, 68);
		}
		if (quadrupleChow != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 13);
            markFan(score.fanTable, 18);
            markFan(score.fanTable, 22);
            markFan(score.fanTable, 23);
            markFan(score.fanTable, 68);
		}
		if (fourShiftedPungs != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 14);
            markFan(score.fanTable, 22);
            markFan(score.fanTable, 23);
            markFan(score.fanTable, 47);
		}
		if (fourShiftedChows != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 15);
            markFan(score.fanTable, 27);
            markFan(score.fanTable, 68);
            markFan(score.fanTable, 70);
		}
		if (kongCount == 3) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 16);
            markFan(score.fanTable, 56);
            markFan(score.fanTable, 52);
            markFan(score.fanTable, 73);
            markFan(score.fanTable, 66);
		}
		// No exclusions are marked here, so fans awarded later are unaffected by this one.
		if (outsideCount >= 14) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 17);
		}
		// pairCount is 6 only after isAllPairs succeeded on the 14 concealed tiles; see the trace
		// in isAllPairs.
		if (score.pairCount == 6) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 18);
            markFan(score.fanTable, 68);
            markFan(score.fanTable, 69);
            markFan(score.fanTable, 70);
		}
		if (suitCount == 1 && suitTiles[3] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 21);
		}
		if (pureTripleChow != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 22);
            markFan(score.fanTable, 23);
            markFan(score.fanTable, 68);
		}
		if (pureShiftedPungs != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 23);
		}
		if (suitTiles[3] == 0 && upperTiles != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 24);
            markFan(score.fanTable, 35);
            markFan(score.fanTable, 75);
		}
		if (suitTiles[3] == 0 && lowerTiles != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 26);
            markFan(score.fanTable, 36);
            markFan(score.fanTable, 75);
		}
		if (pureStraight != 0) {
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
		// Concealed triplets or more on 27, 28 and 29, or on 28, 29 and 30.
		if (concealedCounts[27] > 2 && concealedCounts[28] > 2 && concealedCounts[29] > 2 || concealedCounts[28] > 2 && concealedCounts[29] > 2 && concealedCounts[30] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 37);
		}
		if (mixedStraight != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 38);
		}
		if (mixedTripleChow != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 40);
            markFan(score.fanTable, 69);
		}
		if (mixedShiftedPungs != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 41);
		}
		// Reads the shared GameScreen.discardCount and compares it with 55 when self-drawn and
		// with 56 otherwise.
		if (selfDrawn && GameScreen.discardCount == 55) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 43);
            markFan(score.fanTable, 79);
		}
		if (!selfDrawn && GameScreen.discardCount == 56) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 44);
		}
		// triplets counts values held exactly three times across the whole hand.
		if (triplets > 3) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 47);
		}
		if (suitCount == 1 && suitTiles[3] > 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 48);
		}
		// All three groups present, plus at least one tile from 31 to 33 and at least one from 27
		// to 30.
		if (suitCount == 3 && (counts[33] > 0 || counts[32] > 0 || counts[31] > 0) && (counts[30] > 0 || counts[29] > 0 || counts[28] > 0 || counts[27] > 0)) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 50);
		}
		if (concealedKongCount == 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 52);
		}
		// At least two of the values 31, 32 and 33 held three or more times.
		if (counts[33] > 2 && counts[32] > 2 || counts[33] > 2 && counts[31] > 2 || counts[31] > 2 && counts[32] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 53);
            markFan(score.fanTable, 58);
		}
		if (exposedKongCount == 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 56);
		}
		if (concealedCounts[33] > 2 || concealedCounts[32] > 2 || concealedCounts[31] > 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 58);
		}
		// All 14 tiles concealed and the win not self-drawn.
		if (concealedTiles.length == 14 && !selfDrawn) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 61);
		}
		if (concealedKongCount == 1) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 66);
		}
		// None of the rank 0 or rank 8 values and no group-3 value appears.
		if (counts[0] == 0 && counts[8] == 0 && counts[9] == 0 && counts[17] == 0 && counts[18] == 0 && counts[26] == 0 && counts[27] == 0 && counts[28] == 0 && counts[29] == 0 && counts[30] == 0 && counts[31] == 0 && counts[32] == 0 && counts[33] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 67);
		}
		if (pureDoubleChow != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 68);
		}
		if (mixedDoubleChow != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 69);
		}
		if (shortStraight != 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 70);
		}
		if (exposedKongCount == 1) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 73);
		}
		if (suitCount == 2) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 74);
		}
		if (suitTiles[3] == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 75);
		}
		// A self-drawn win earns fan 45 when afterKong is set and fan 79 otherwise.
		if (selfDrawn) {
			if (afterKong) {
				fanTotal += fanScore(score.fanTable, score.fanAwarded, 45);
			} else {
				fanTotal += fanScore(score.fanTable, score.fanAwarded, 79);
			}
		}
		// sequenceCount comes from the whole-hand split in calculateFan, which was reset just
		// before it ran.
		if (score.sequenceCount == 4) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 62);
		}
		// Fan 42 is the fallback, awarded only when nothing earlier added any value.
		if (fanTotal == 0) {
			fanTotal += fanScore(score.fanTable, score.fanAwarded, 42);
		}
		return fanTotal;
	}

	// Awards the fan at idx unless it was excluded, returning its value.
	public static int fanScore(byte[] fanTable, boolean fanAwarded[], int idx) {
		int value;
		// A -1 entry means an earlier award marked this index; otherwise fanAwarded records it and
		// the value comes from the shared GameScreen.fanScores.
		if (fanTable[idx] != -1) {
			fanAwarded[idx] = true;
			value = GameScreen.fanScores[idx];
		} else {
			value = 0;
		}
		return value;
	}

	// Excludes the fan at idx from being awarded later.
	public static void markFan(byte[] fanTable, int idx) {
		// Overwrites whatever was stored, so a fan can be blocked before or after it is checked;
		// only fanScore calls made afterwards see the block.
		fanTable[idx] = -1;
	}

	/**
	 * Tries the shapes in a fixed order and returns the first score found, or 0. It sorts both the
	 * caller's concealedTiles (first handSize entries) and hand in place.
	 */
	public static int calculateFan(int hand[], int concealedTiles[], int handSize, boolean selfDrawn, boolean afterKong, ScoreState score) {
		HandAnalyzer concealed = new HandAnalyzer();
		// Sorting gives ascending kinds, which isSequence's adjacent-slot test and
		// isThirteenOrphans' comparison with orphanTiles both rely on.
		sortTiles(concealedTiles, handSize);
		countTiles(concealedTiles, handSize, concealed);
		// The 14-tile test uses the array length, not handSize.
		if (concealedTiles.length == 14 && isAllPairs(concealed, score)) {
			sortTiles(hand, 14);
			return scoreHand(hand, concealedTiles, selfDrawn, afterKong, score);
		}
		// The concealed part must split first; a failure here skips straight to the
		// isThirteenOrphans test.
		if (canFormMelds(concealed, score)) {
			HandAnalyzer whole = new HandAnalyzer();
			sortTiles(hand, 14);
			countTiles(hand, 14, whole);
			// The concealed split already raised these counters, so they are cleared before the
			// whole hand is split and counted again; pairCount is not reset.
			score.tripletCount = score.sequenceCount = 0;
			if (canFormMelds(whole, score)) {
				return scoreHand(hand, concealedTiles, selfDrawn, afterKong, score);
			}
		}
		// This shape bypasses scoreHand: only fan 6 is awarded and fans 50 and 55 are marked,
		// whichever way the win was drawn.
		if (isThirteenOrphans(concealed)) {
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
			// No recognised shape, so no fan is awarded and fanTotal keeps its previous value.
			return 0;
		}
	}
}
