/*
 * Prints, without running it, a PostgreSQL cleanup script for the database named by the arguments,
 * sparing tables listed in args[3].
 */
import connection.DBConnect;

import java.sql.Connection;

public class Main {
    public static void main(String[] args) throws Exception{
        DBConnect dbConnect=new DBConnect();
        Connection connection=dbConnect.getConnection(args[0], args[1],args[2]);

        System.out.println(process.Process.genererScriptDatabaseCleanUp(connection, args[3]));
        connection.close();
    }
}
