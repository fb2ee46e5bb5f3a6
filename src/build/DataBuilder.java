import it.privivik.core.AesCipher;
import it.privivik.core.Database;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * The Class DataBuilder.
 * Writes the SQLite files that the helpers copy from assets/raw/, from the readable sources of
 * src/main/data: one text file for each language of Database.dbNames (animals, messages, pills)
 * and animali.txt (levels and animal fields). Names and hints are stored as the output of the
 * game's own AesCipher under the key row of each language database. Run by the build (pom.xml)
 * with the classes of the project, android-all and sqlite-jdbc on the class path:
 * java DataBuilder.java &lt;source folder&gt; &lt;target folder&gt;
 */
public class DataBuilder {

	/** The key of the names and hints: at least 32 UTF-8 bytes. */
	static final String KEY = "AnimaliBambiniIndiziChiave2026!#";

	/** The row versions (user_version) that the helpers stamp on their copies. */
	static final int V_LINGUA = 6, V_MSG = 10, V_BDL = 1, V_UTN = 5, V_UTENTE = 4;

	/** The derived id of the key row: 1 + id + id * id (AnimalDbHelper.derivedId). */
	static final int KEY_ANI = 1 + Database.DEFAULT_ID + Database.DEFAULT_ID * Database.DEFAULT_ID;

	public static void main(String[] args) throws Exception {
		File src = new File(args[0]);
		File out = new File(args[1]);
		// The target folder may not exist yet, and every database file below is created inside it.
		out.mkdirs();
		AesCipher cipher = new AesCipher(KEY);
		// msg.sqlite gathers languages, messages and pills of every language, so it stays open
		// through the whole language loop and is committed only after it.
		Connection msg = open(new File(out, "msg.sqlite"), V_MSG,
			"create table lingue (id_lingua integer, sigla text)",
			"create table messaggi (id_msg integer, sigla_lingua text, msg text)",
			"create table pillole (sigla_lingua text, pillola text)",
			"create table news (title text, author text, pub_date text, description text, language text, link text)");
		// The language id written to lingue is the position in dbNames plus one (it = 1, en = 2),
		// so a skipped language leaves a gap instead of shifting the later ids.
		for (int l = 0; l < Database.dbNames.length; l++) {
			String lang = Database.dbNames[l];
			File txt = new File(src, lang + ".txt");
			// A language without its text file gets no lingue row and no database of its own.
			if (!txt.exists()) {
				continue;
			}
			insert(msg, "insert into lingue values (?, ?)", l + 1, lang);
			Connection db = open(new File(out, lang + ".sqlite"), V_LINGUA,
				"create table NOM_ANI_TAB (id integer primary key, id_ani integer, nom_ani text)",
				"create table DES_IDZ_TAB (id integer primary key, id_ani integer, id_tpl_idz integer, des_idz text)");
			// The key row goes in first and as given, not through the cipher: with DEFAULT_ID 11
			// its id_ani is 1 + 11 + 121 = 133.
			insert(db, "insert into DES_IDZ_TAB (id_ani, id_tpl_idz, des_idz) values (?, ?, ?)",
				KEY_ANI, Database.DEFAULT_ID, KEY);
			int animale = 0, indizio = 0;
			for (String riga : Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8)) {
				// Trimmed first, then each literal backslash-n becomes a line break, so one source
				// line can hold a text of several lines.
				riga = riga.trim().replace("\\n", "\n");
				// uguale is -1 when the line has no '='; an "m" or id line written that way throws
				// and stops the build.
				int uguale = riga.indexOf('=');
				// The order of the tests matters: "-" and "p=" are checked before "m", and any
				// other line is read as "id=names", so it must start with a number.
				if (riga.isEmpty() || riga.startsWith("#")) {
					continue;
				} else if (riga.startsWith("-")) {
					// un indizio dell'animale corrente
					insert(db, "insert into DES_IDZ_TAB (id_ani, id_tpl_idz, des_idz) values (?, ?, ?)",
						animale, ++indizio, cipher.encrypt(riga.substring(1).trim()));
				} else if (riga.startsWith("p=")) {
					// The pill is the rest of the line after "p=", e.g. "p=Text" stores "Text".
					insert(msg, "insert into pillole values (?, ?)", lang, riga.substring(2));
				} else if (riga.startsWith("m")) {
					// "m12=Hello" stores message 12 of this language with the text "Hello".
					insert(msg, "insert into messaggi values (?, ?, ?)",
						Integer.parseInt(riga.substring(1, uguale)), lang, riga.substring(uguale + 1));
				} else {
					// id=nome ufficiale|nomi alternativi
					animale = Integer.parseInt(riga.substring(0, uguale));
					// Hint numbers restart from 1 for each animal; hints written before the first
					// animal line go to animal 0.
					indizio = 0;
					// Each name between '|' gets its own row with the same id_ani, in the order
					// written.
					for (String nome : riga.substring(uguale + 1).split("\\|")) {
						insert(db, "insert into NOM_ANI_TAB (id_ani, nom_ani) values (?, ?)",
							animale, cipher.encrypt(nome.trim()));
					}
				}
			}
			// Commits this language's rows before the next language opens its own file.
			close(db);
		}
		close(msg);

		Connection bdl = open(new File(out, "BDL_AZO.sqlite"), V_BDL,
			"create table ANA_LVL_AZO_TAB (id integer primary key, qta_ani_cat_1 integer, qta_ani_cat_2 integer, qta_ani_cat_3 integer)",
			"create table ANA_ANI_TAB (id integer primary key, id_cat integer, id_dim integer, id_hab integer, id_mov integer, id_spc integer)");
		// In animali.txt, lines starting with L are levels and lines starting with a digit are
		// animals; any other line, including one with leading blanks, is skipped.
		for (String riga : Files.readAllLines(new File(src, "animali.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] v = riga.trim().split("\\s+");
			if (riga.startsWith("L")) {
				// "L3 4 2 2" gives level 3 with quotas 4, 2 and 2.
				insert(bdl, "insert into ANA_LVL_AZO_TAB values (?, ?, ?, ?)", Integer.parseInt(v[0].substring(1)),
					Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
			} else if (!riga.isEmpty() && Character.isDigit(riga.charAt(0))) {
				insert(bdl, "insert into ANA_ANI_TAB values (?, ?, ?, ?, ?, ?)", Integer.parseInt(v[0]),
					Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4]),
					Integer.parseInt(v[5]));
			}
		}
		close(bdl);

		// UTN_AZO.sqlite is shipped with its table and version only, no rows.
		close(open(new File(out, "UTN_AZO.sqlite"), V_UTN,
			"create table BNS_TAB (id integer, id_cfg_utn integer, tpl_dto text, tpl_bns text, id_dto integer, qta_dto integer, qta_bns integer, qta_utn integer)"));

		Connection utente = open(new File(out, "utente.sqlite"), V_UTENTE,
			"create table giocatori (id_giocatore integer, nome text, corrente text, avatar text, bio_pillole text, audio text, effetti text, lingua integer, skin integer, speech text default 'false')",
			"create table partite (tipo text, id_giocatore integer, dt_partita text, id_animale integer, punti integer, indizi integer, secondi integer, livello integer, timezone text, locale text, lingua integer, sigla_lingua text, bonus_punti integer, bonus_preview integer, bonus_tempo integer, sequenza text)",
			"create table indovinati (id_giocatore integer, id_animale integer, posizione integer, indizi integer, punti integer, secondi integer, sequenza text, bonus_punti integer, bonus_preview integer, bonus_tempo integer)",
			"create table estratti (id_giocatore integer, id_animale integer, livello integer)",
			"create table schede (id_giocatore integer, dt_scheda text, id_animale integer, timezone text, locale text, lingua integer, sigla_lingua text)",
			"create table info (versione text, uuid text, os integer, dpi real, width real, height real, dt_attiv text, dt_invio text, partite integer, schede integer)");
		// quattro giocatori, il primo corrente, in inglese (id 2 di lingue)
		for (int g = 1; g <= 4; g++) {
			// Values in column order: player 1 is the current one, lingua 2 is "en" by the
			// numbering of the lingue loop above.
			insert(utente, "insert into giocatori values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				g, "Player " + g, g == 1 ? "true" : "false", "1", "true", "true", "true", 2, 1, "false");
		}
		close(utente);
	}

	/**
	 * Creates a new database file with its tables and version.
	 */
	static Connection open(File file, int version, String... tables) throws Exception {
		// Deleting first lets a rerun start from an empty file instead of failing on "create
		// table".
		file.delete();
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
		try (Statement s = c.createStatement()) {
			for (String t : tables) {
				s.execute(t);
			}
			// user_version is the number the helpers compare with their own when they copy the
			// file.
			s.execute("pragma user_version = " + version);
		}
		// Auto-commit goes off only after the schema, so all inserts form one transaction that
		// close commits.
		c.setAutoCommit(false);
		return c;
	}

	/**
	 * Runs an insert with its values as parameters.
	 */
	static void insert(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters count from 1.
				p.setObject(i + 1, values[i]);
			}
			p.executeUpdate();
		}
	}

	/**
	 * With auto-commit off, the inserts reach the file only through this commit.
	 */
	static void close(Connection c) throws Exception {
		c.commit();
		c.close();
	}
}
