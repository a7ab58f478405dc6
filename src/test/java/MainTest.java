/*
 * Integration tests that run Main.main with a database, user, password and comma-separated kept
 * tables, capturing what it prints. One builds a fresh database, checks the printed script, runs
 * it and checks counts and serials; the other expects SQLException and no output. JUnit 4 makes a
 * new instance per test, so out starts empty each time.
 */
import connection.DBConnect;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import static org.junit.Assert.*;

/** Needs PostgreSQL on localhost:5432 whose role postgres has the password postgres (.ci/run sets it). */
public class MainTest {
    private static final String USER = "postgres", PASSWORD = "postgres", DB = "cleanup_test";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void runMain(String... args) throws Exception {
        PrintStream console = System.out;
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(args);
        } finally {
            // Restored even when main throws, so a failing run leaves System.out intact.
            System.setOut(console);
        }
    }

    @Test
    public void printsScriptThatEmptiesAllButKeptTablesAndRestartsIds() throws Exception {
        try (Connection admin = new DBConnect().getConnection("postgres", USER, PASSWORD);
             Statement st = admin.createStatement()) {
            // Done from the postgres database, since a database cannot be dropped while connected
            // to it; dropping first lets reruns start clean.
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
        }
        try (Connection db = new DBConnect().getConnection(DB, USER, PASSWORD);
             Statement st = db.createStatement()) {
            st.execute("CREATE TABLE parent (id serial PRIMARY KEY);"
                    + "CREATE TABLE child (id serial PRIMARY KEY, parent_id int REFERENCES parent);"
                    + "CREATE TABLE kept_a (id serial PRIMARY KEY); CREATE TABLE kept_b (id serial PRIMARY KEY);"
                    + "INSERT INTO parent DEFAULT VALUES; INSERT INTO child (parent_id) VALUES (1);"
                    + "INSERT INTO kept_a DEFAULT VALUES; INSERT INTO kept_b DEFAULT VALUES;");

            runMain(DB, USER, PASSWORD, "kept_a,kept_b");
            String script = out.toString();
            for (String table : new String[]{"parent", "child"}) {
                int disable = script.indexOf("ALTER TABLE " + table + " DISABLE TRIGGER ALL;");
                int delete = script.indexOf("DELETE FROM " + table + ";");
                int enable = script.indexOf("ALTER TABLE " + table + " ENABLE TRIGGER ALL;");
                // indexOf gives -1 when absent, so this checks presence and the disable, delete,
                // enable order; the script is the failure message.
                assertTrue(script, 0 <= disable && disable < delete && delete < enable);
            }
            // Both kept names share the prefix kept_, so one check covers them.
            assertFalse(script, script.contains("kept_"));

            st.execute(script);
            ResultSet counts = st.executeQuery("SELECT (SELECT count(*) FROM parent) + (SELECT count(*) FROM child),"
                    + " (SELECT count(*) FROM kept_a), (SELECT count(*) FROM kept_b)");
            counts.next();
            assertEquals(0, counts.getInt(1));
            assertEquals(1, counts.getInt(2));
            assertEquals(1, counts.getInt(3));
            ResultSet id = st.executeQuery("INSERT INTO parent DEFAULT VALUES RETURNING id");
            id.next();
            // The inserts used id 1, so getting 1 again shows the sequence was restarted.
            assertEquals(1, id.getInt(1));
        }
    }

    @Test
    public void unknownDatabaseThrowsAndPrintsNoScript() throws Exception {
        try {
            runMain("no_such_database", USER, PASSWORD, "kept_a");
            fail("no SQLException");
        } catch (SQLException expected) {
            // Nothing may reach standard output before the failure.
            assertEquals("", out.toString());
        }
    }
}
