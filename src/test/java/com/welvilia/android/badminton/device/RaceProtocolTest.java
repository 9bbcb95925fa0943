/*
 * Checks the fixed-length text messages that RaceProtocol builds for the scoreboard, comparing
 * whole strings so that any change in field order, width or padding fails. score builds a
 * ScoreInfo in which team 1 serves from player 1 and team 2 from player 3, and race wraps a race
 * type. The second score overload calls formatScoreMessage and returns the face and board messages
 * as a pair. Only static RaceProtocol methods are called, so the tests run as plain JUnit with no
 * Android runtime.
 */
package com.welvilia.android.badminton.device;

import static org.junit.Assert.assertEquals;

import com.welvilia.android.badminton.modal.LastScoreInfo;
import com.welvilia.android.badminton.modal.PlayerInfo;
import com.welvilia.android.badminton.modal.RaceInfo;
import com.welvilia.android.badminton.modal.ScoreInfo;
import com.welvilia.android.badminton.modal.SettingInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The scoreboard's message formats, built by RaceProtocol alone. */
public class RaceProtocolTest {

	/**
	 * The six ints go to the setters in the order of the parameter names; both service values are
	 * fixed at 1 and 3 for every case.
	 */
	private static ScoreInfo score(int team, int team1Score, int team2Score, int team1Point, int team2Point, int team1Flag) {
		ScoreInfo score = new ScoreInfo();
		score.setTeam(team);
		score.setTeam1Score(team1Score);
		score.setTeam2Score(team2Score);
		score.setTeam1Point(team1Point);
		score.setTeam2Point(team2Point);
		score.setTeam1Flag(team1Flag);
		score.setTeam1Service(1);
		score.setTeam2Service(3);
		return score;
	}

	private static RaceInfo race(int raceType) {
		RaceInfo race = new RaceInfo();
		race.setRaceType(raceType);
		return race;
	}

	private static String[] score(ScoreInfo score, int raceType, boolean changeTeamBoard) {
		// The three booleans after changeTeamBoard stay false, false, true throughout, so only the
		// race type and changeTeamBoard vary between cases.
		LastScoreInfo info = RaceProtocol.formatScoreMessage(score, new PlayerInfo(), race(raceType), changeTeamBoard, false, false, true);
		return new String[] { info.getOnfaceMessage(), info.getOnBoardMessage() };
	}

	@Test
	public void scoreMessagesMirrorFaceAndBoardWithTheServeDigits() {
		// doubles, team 1 serving at 3:5 in sets 1:0: the serving side's score parity picks the digits
		String[] plain = score(score(1, 3, 5, 1, 0, 1), 1, false);
		assertEquals("Sa050030050100140000", plain[0]);
		assertEquals("Sa060050030001410000", plain[1]);
		// after a change of ends the face shows what the board showed, and the other way round
		String[] changed = score(score(1, 3, 5, 1, 0, 1), 1, true);
		assertEquals(plain[1], changed[0]);
		assertEquals(plain[0], changed[1]);
		// team 2 serving with the other flag shifts the parity by one
		assertEquals("Sa060020040001410000", score(score(2, 2, 4, 0, 1, 0), 1, false)[0]);
		// singles: fixed digits whatever the score
		String[] singles = score(score(2, 2, 4, 0, 1, 0), 2, false);
		assertEquals("Sa060020040001310000", singles[0]);
		assertEquals("Sa050040020100130000", singles[1]);
	}

	@Test
	public void stageMessagesKeepTheirLayouts() {
		Date date = new GregorianCalendar(2025, 0, 2, 3, 4, 5).getTime();
		ScoreInfo score = score(1, 21, 18, 1, 0, 1);
		assertEquals("S1050000000000000000", RaceProtocol.formatNoopMessage(5));
		// The two start messages differ only in race type, and the strings differ in a single
		// character.
		assertEquals("Sb250102030405181300", RaceProtocol.formatStartRaceMessage(race(1), score, date));
		assertEquals("Sb250102030405281300", RaceProtocol.formatStartRaceMessage(race(2), score, date));
		assertEquals("Sc0210180100130000", RaceProtocol.formatEndCurrentSetMessage(score));
		// formatStartNewSetMessage is given null for its second argument here and still produces
		// the full layout.
		assertEquals("Sg0210180100130000", RaceProtocol.formatStartNewSetMessage(score, null));
		assertEquals("Si0210180100130000", RaceProtocol.formatEndRace(score));
		assertEquals("Sh20250102030405000000", RaceProtocol.formatChangeBoard(date));
	}

	@Test
	public void textIsPaddedWithZerosByBytesAndNeverCut() {
		SettingInfo setting = new SettingInfo();
		setting.setRaceType(3);
		setting.setSet(3);
		setting.setPoint(21);
		setting.setDuceMaxPoint(30);
		setting.setChangeBoard(true);
		setting.setName("羽毛球赛");
		setting.setCode("A1");
		setting.setSenderJudger("王裁判员");
		PlayerInfo players = new PlayerInfo();
		players.setPlayer1Name("张三");
		players.setPlayer2Name("AB");
		players.setPlayer4Name("李四");
		// formatSetting returns six messages. Padding counts bytes rather than characters: in the
		// player message a two-character Chinese name gets two zeros while AB gets six, in fields
		// of equal width.
		assertEquals(Arrays.asList("SK60130210301021030100", "SK61羽毛球赛0000", "SK62A100000000000000",
				"SK6300000000王裁判员", "SK64张三00AB000000", "SK6500000000李四00"),
				RaceProtocol.formatSetting(setting, players));
		// The index argument changes the message header, 0 and 1 giving different headers for the
		// same kind of name text.
		assertEquals("SD30HNQX发烧羽000", RaceProtocol.formatVenderInfo("HNQX发烧羽", 0));
		assertEquals("SD31示例厂商0000", RaceProtocol.formatVenderInfo("示例厂商", 1));
	}
}
