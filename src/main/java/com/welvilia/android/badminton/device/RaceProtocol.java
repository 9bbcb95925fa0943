/*
 * Formats the fixed-width text commands for each stage of a match. Every method is static and
 * keeps no state, so calls can come in any order. formatScoreMessage asks findTeamService for each
 * side's serve digit. Text fields go through n2p, which pads them with zeros to a byte length.
 * Numeric widths are only minimums, so a value wider than its field, or a negative one, lengthens
 * the message.
 */
package com.welvilia.android.badminton.device;

import com.welvilia.android.badminton.modal.LastScoreInfo;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.modal.SettingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 比赛过程通信协议
 */
public class RaceProtocol {

	/**
	 * 空净
	 * 
	 * @param timer
	 *            两位数字的状态码
	 * @return
	 */
	public static String formatNoopMessage(Integer timer) {
		// Timer 5 gives S1050000000000000000: S1, the two-digit timer and sixteen zeros.
		StringBuffer sb = new StringBuffer("S1");
		sb.append(String.format("%02d%016d", timer, 0));
		return sb.toString();
	}

	/**
	 * 比分通信协议
	 * 
	 * @param changeTeamBoard
	 *            false，主画面 | 副画面；否则，副画面 | 主画面
	 * @return
	 */
	public static LastScoreInfo formatScoreMessage(ScoreInfo scoreInfo, PlayerInfo playerInfo, RaceInfo race, boolean changeTeamBoard, boolean enableLastScore, boolean enableP2, boolean faceOnBoard) {
		// Builds two mirrored Sa messages, one for the facing view and one for the board. Each
		// holds its first-listed team's score, then the other team's, both points, two serve
		// digits and four zeros.
		LastScoreInfo lastScoreInfo = new LastScoreInfo();
		lastScoreInfo.setChangeTeamBoard(changeTeamBoard);
		lastScoreInfo.setFaceOnBoard(faceOnBoard);
		// A swap lists team 2 first on the facing view and team 1 first on the board. The code is
		// 5 when the first-listed team is getTeam(), else 6. Example with no swap, team 1 current,
		// an odd race type, team1Flag 1, scores 3 and 5 and points 1 and 0: the facing view gets
		// Sa050030050100140000 and the board gets Sa060050030001410000.
		if (changeTeamBoard) {
			lastScoreInfo.setOnfaceMessage(String.format(Locale.CHINESE, "Sa%02d%03d%03d%02d%02d%d%d0000", 
					((scoreInfo.getTeam() == 1) ? 6 : 5),
					scoreInfo.getTeam2Score(), scoreInfo.getTeam1Score(),
					scoreInfo.getTeam2Point(), scoreInfo.getTeam1Point(),
					findTeamService(scoreInfo, playerInfo, race, false),
					findTeamService(scoreInfo, playerInfo, race, true)));
			lastScoreInfo.setOnBoardMessage(String.format(Locale.CHINESE, "Sa%02d%03d%03d%02d%02d%d%d0000", 
					((scoreInfo.getTeam() == 1) ? 5 : 6),
					scoreInfo.getTeam1Score(), scoreInfo.getTeam2Score(),
					scoreInfo.getTeam1Point(), scoreInfo.getTeam2Point(),
					findTeamService(scoreInfo, playerInfo, race, true),
					findTeamService(scoreInfo, playerInfo, race, false)));
		} else {
			lastScoreInfo.setOnfaceMessage(String.format(Locale.CHINESE, "Sa%02d%03d%03d%02d%02d%d%d0000", 
					((scoreInfo.getTeam() == 1) ? 5 : 6),
					scoreInfo.getTeam1Score(), scoreInfo.getTeam2Score(),
					scoreInfo.getTeam1Point(), scoreInfo.getTeam2Point(),
					findTeamService(scoreInfo, playerInfo, race, true),
					findTeamService(scoreInfo, playerInfo, race, false)));
			lastScoreInfo.setOnBoardMessage(String.format(Locale.CHINESE, "Sa%02d%03d%03d%02d%02d%d%d0000", 
					((scoreInfo.getTeam() == 1) ? 6 : 5),
					scoreInfo.getTeam2Score(), scoreInfo.getTeam1Score(),
					scoreInfo.getTeam2Point(), scoreInfo.getTeam1Point(),
					findTeamService(scoreInfo, playerInfo, race, false),
					findTeamService(scoreInfo, playerInfo, race, true)));
		}
		return lastScoreInfo;
	}
	
	private static int findTeamService(ScoreInfo scoreInfo, PlayerInfo playerInfo, RaceInfo race, boolean onFaceService) {
		int service = 1;
		// For odd race types, the current team's score parity picks one digit of a pair. The
		// onFaceService side gets 1 or 2 when team 1 is current and 3 or 4 otherwise; the other
		// side gets the opposite pair. With team1Flag 1, an even score gives 2 or 3 and an odd
		// score gives 1 or 4; any other flag shifts the score by one. team1Flag is read for both
		// teams.
		if (race.getRaceType() % 2 == 1) {
			if (onFaceService) {
				if (scoreInfo.getTeam() == 1) {
					if (scoreInfo.getTeam1Flag() == 1) {
						service  = ((scoreInfo.getTeam1Score() % 2 == 0) ? 2 : 1);
					} else {
						service  = (((scoreInfo.getTeam1Score() + 1) % 2 == 0) ? 2 : 1);
					}
				} else {
					if (scoreInfo.getTeam1Flag() == 1) {
						service  = ((scoreInfo.getTeam2Score() % 2 == 0) ? 3 : 4);
					} else {
						service  = (((scoreInfo.getTeam2Score() + 1) % 2 == 0) ? 3 : 4);
					}
				}
			} else {
				if (scoreInfo.getTeam() == 1) {
					if (scoreInfo.getTeam1Flag() == 1) {
						service  = ((scoreInfo.getTeam1Score() % 2 == 0) ? 3 : 4);
					} else {
						service  = (((scoreInfo.getTeam1Score() + 1) % 2 == 0) ? 3 : 4);
					}
				} else {
					if (scoreInfo.getTeam1Flag() == 1) {
						service  = ((scoreInfo.getTeam2Score() % 2 == 0) ? 2 : 1);
					} else {
						service  = (((scoreInfo.getTeam2Score() + 1) % 2 == 0) ? 2 : 1);
					}
				}
			}
		} else {
			// Even race types, and negative odd ones where % gives -1, return fixed digits. The
			// result is 1 when onFaceService and team 1 being current are both true or both false,
			// otherwise 3.
			if (onFaceService) {
				if (scoreInfo.getTeam() == 1) {
					service = 1;
				} else {
					service = 3;
				}
			} else {
				if (scoreInfo.getTeam() == 1) {
					service = 3;
				} else {
					service = 1;
				}
			}
		}
		return service;
	}

	/**
	 * 开始比赛通信协议
	 * @param race 比赛信息
	 * @param scoreInfo 比分信息（甲、乙队发球号）
	 * @param date 时间
	 * @return
	 */
	public static String formatStartRaceMessage(RaceInfo race, ScoreInfo scoreInfo, Date date) {
		// A new formatter is made on every call. The message is Sb, a 12-digit yyMMddHHmmss stamp,
		// 1 for odd race types or 2 otherwise, a fixed 8, both serve numbers and 00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINESE);
		StringBuffer sb = new StringBuffer();
		return sb.append(String.format(Locale.CHINESE, "Sb%s%d%d%d%d00", 
				dateFormat.format(date), 
				(race.getRaceType() % 2) == 1 ? 1 : 2,
				8, 
				scoreInfo.getTeam1Service(), 
				scoreInfo.getTeam2Service()
		)).toString();
	}

	/**
	 * 结束局
	 * 
	 * @return
	 */
	public static String formatEndCurrentSetMessage(ScoreInfo scoreInfo) {
		// Scores 21 and 18, points 1 and 0 and serves 1 and 3 give Sc0210180100130000; the Sg and
		// Si messages share this layout.
		return String.format(Locale.CHINESE, "Sc%03d%03d%02d%02d%d%d0000", 
				scoreInfo.getTeam1Score(), scoreInfo.getTeam2Score(),
				scoreInfo.getTeam1Point(), scoreInfo.getTeam2Point(),
				scoreInfo.getTeam1Service(), scoreInfo.getTeam2Service()
		);
	}

	/**
	 * 开始新局
	 * 
	 * @param scoreInfo
	 * @param playerInfo
	 * @return
	 */
	public static String formatStartNewSetMessage(ScoreInfo scoreInfo, PlayerInfo playerInfo) {
		return String.format(Locale.CHINESE, "Sg%03d%03d%02d%02d%d%d0000", 
				scoreInfo.getTeam1Score(), scoreInfo.getTeam2Score(),
				scoreInfo.getTeam1Point(), scoreInfo.getTeam2Point(),
				scoreInfo.getTeam1Service(), scoreInfo.getTeam2Service());
	}

	/**
	 * 格式化换边信息
	 * 
	 * @param date 时间
	 * @return
	 */
	public static String formatChangeBoard(Date date) {
		SimpleDateFormat foramt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
		// Sh, a 14-digit stamp with a four-digit year (the start message uses two digits), then
		// six zeros: 22 characters.
		return String.format(Locale.CHINESE, "Sh%s%06d",
				foramt.format(date), 0
		);
	}

	/**
	 * 格式化结束比赛协议
	 * @param scoreInfo
	 * @return
	 */
	public static String formatEndRace(ScoreInfo scoreInfo) {
		return String.format(Locale.CHINESE, "Si%03d%03d%02d%02d%d%d0000", 
				scoreInfo.getTeam1Score(), scoreInfo.getTeam2Score(), 
				scoreInfo.getTeam1Point(), scoreInfo.getTeam2Point(),
				scoreInfo.getTeam1Service(), scoreInfo.getTeam2Service()
		);
	}
	/**
	 * 格式化设置信息
	 * @param setting
	 * @param playerInfo
	 * @return
	 */
	public static List<String> formatSetting(SettingInfo setting, PlayerInfo playerInfo) {
		// Six messages in fixed order, SK60 to SK65. SK60 packs race type parity, set count, point
		// target, deuce cap, side-change flag and the last-set point pair, with point values as
		// three digits, then 100. The rest each carry one 16-byte text field or two 8-byte text
		// fields, padded with zeros.
		List<String> messages = new ArrayList<String>();
		messages.add(String.format(Locale.CHINESE, "SK60%d%d%03d%03d%d%03d%03d100", 
				setting.getRaceType() % 2, 
				setting.getSet(), 
				setting.getPoint(), 
				setting.getDuceMaxPoint(), 
				setting.isChangeBoard() ? 1 : 0, 
				setting.getEndSetPoint(), 
				setting.getEndSetMaxPoint()
		));
		messages.add(String.format(Locale.CHINESE, "SK61%s", n2p(setting.getName(), 16)));
		messages.add(String.format(Locale.CHINESE, "SK62%s%s", n2p(setting.getCode(), 8), n2p(setting.getMasterJudger(), 8)));
		messages.add(String.format(Locale.CHINESE, "SK63%s%s", n2p(setting.getJudger(), 8), n2p(setting.getSenderJudger(), 8)));
		messages.add(String.format(Locale.CHINESE, "SK64%s%s", n2p(playerInfo.getPlayer1Name(), 8), n2p(playerInfo.getPlayer2Name(), 8)));
		messages.add(String.format(Locale.CHINESE, "SK65%s%s", n2p(playerInfo.getPlayer3Name(), 8), n2p(playerInfo.getPlayer4Name(), 8)));
		return messages;
	}
	/**
	 * 格式化设备设置
	 * @param name
	 * @return
	 */
	public static String formatDeviceSetting(String name) {
		return name;
	}
	/**
	 * 右侧以 0 补齐到 len 个字节
	 */
	private static String n2p(String value, int len) {
		// Pads by encoded byte count from getBytes in the default charset, not by characters. AB
		// with len 8 gives AB000000. A value already at or over len bytes is returned whole, never
		// cut; null gives len zeros.
		String res = null;
		if (value != null) {
			int tlen = len - value.getBytes().length;
			if (tlen > 0) {
				res = String.format(Locale.CHINESE, "%s%0"+ tlen +"d", value, 0);
			} else {
				res = String.format(Locale.CHINESE, "%s", value, 0);
			}
		} else {
			res = String.format(Locale.CHINESE, "%0"+ len +"d", 0);
		}
		return res;
	}

	public static String formatVenderInfo(String venderInfo, int state) {
		// SD3, the state as %d, then the vendor text padded to 16 bytes.
		return String.format(Locale.CHINESE, "SD3%d%s", state, n2p(venderInfo, 16));
	}
}
