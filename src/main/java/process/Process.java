/*
 * Builds, as text, a PostgreSQL script that empties every ordinary table except an excluded set.
 * Table names come from JDBC metadata, and the builder then makes three passes over that one list
 * in a fixed order: disable all triggers, delete all rows, re-enable triggers. Deleting between
 * the trigger passes keeps foreign-key checks, which PostgreSQL runs as triggers, from rejecting
 * deletes done in arbitrary table order. A closing block restarts every sequence at 1, and the
 * script is returned, never executed.
 */
package process;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Process {
   
    private static String genererScriptDatabaseCleanUp(List<String> tables ){
        StringBuilder result=new StringBuilder();
        result.append("--Disable Constraint\n");
        for (String s : scriptDisableConstraint(tables)) {
            result.append(s.concat("\n"));
        }

        result.append("\n--CleanUp data\n");
        for (String s : scriptDelete(tables)) {
            result.append(s.concat("\n"));
        }

        result.append("\n--Enable Constraint\n");
        for (String s : scriptEnableConstraint(tables)) {
            result.append(s.concat("\n"));
        }

        // Restarts each sequence listed in information_schema.sequences so generated ids begin at
        // 1 after the deletes; CREATE OR REPLACE lets the script be run repeatedly.
        String reset_seq="\n--reset_seq\n"+ 
        "CREATE OR REPLACE FUNCTION reset_sequences()\n"+
        "RETURNS void AS\n"+
        "$$\n"+
        "DECLARE\n"+
        "    seq_name RECORD;\n"+
        "BEGIN\n"+
        "    FOR seq_name IN SELECT sequence_name FROM information_schema.sequences LOOP\n"+
        "        EXECUTE 'ALTER SEQUENCE ' || seq_name.sequence_name || ' RESTART WITH 1';\n"+
        "    END LOOP;\n"+
        "END;\n"+
        "$$\n"+
        "LANGUAGE plpgsql;\n"+
        "\n"+
        "SELECT reset_sequences();\n"; 
        
        result.append(reset_seq);
        return result.toString();
    }
    
    /**
     * Needs an open connection; notInit is split on commas, so "a,b" spares tables a and b.
     */
    public static String genererScriptDatabaseCleanUp(Connection connection, String notInit) throws Exception{
        List<String> tables=getListeTable(connection,notInit);
        return genererScriptDatabaseCleanUp(tables);
    }

    private static List<String> scriptDelete(List<String> tables ){
        String templateDelete="DELETE FROM {table};";
        List<String> result=new ArrayList<>();
        for (String table : tables) {
            result.add(templateDelete.replace("{table}", table));
        }
        return result;
    }
    private static List<String> scriptEnableConstraint(List<String> tables ){
        String templateEnable="ALTER TABLE {table} ENABLE TRIGGER ALL;";
        List<String> result=new ArrayList<>();
        for (String table : tables) {
            result.add(templateEnable.replace("{table}", table));
        }
        return result;
    }
    private static List<String>  scriptDisableConstraint(List<String> tables ){
        String templateDisable="ALTER TABLE {table} DISABLE TRIGGER ALL;";
        List<String> result=new ArrayList<>();
        for (String table : tables) {
            result.add(templateDisable.replace("{table}", table));
        }
        return result;
    }
    
    // Lists all tables except those named in the comma-separated notInit list
    private static List<String> getListeTable(Connection connect ,String notInit) throws Exception {
        String [] noCleanUp=notInit.split(",");
        List<String> liste= new ArrayList<>();
        ResultSet result = null;

        try {
            DatabaseMetaData metaData = connect.getMetaData();
            // Null catalog and schema patterns match tables in every schema the metadata exposes,
            // with "%" as the name wildcard; views and other table types are left out.
            result = metaData.getTables(null, null, "%", new String[]{"TABLE"});
            while (result.next()) {
                String tableName = result.getString("TABLE_NAME");
                // Exact, case-sensitive match with no trimming, so notInit "a, b" does not spare
                // table "b".
                if(!Arrays.asList(noCleanUp).contains(tableName)){
                    liste.add(tableName);
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows after printing so the caller still fails; the finally block closes the
            // result set either way.
            throw e;
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return liste;
    }
}
