/*
 * Opens JDBC connections to a PostgreSQL database on localhost port 5432, naming only the
 * database; the caller owns and closes each connection.
 */
package connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnect {
    public Connection getConnection (String db,String username, String password) throws ClassNotFoundException, SQLException {
        Class.forName("org.postgresql.Driver");
        String dsn = "jdbc:postgresql://localhost:5432/"+db;
    
        return DriverManager.getConnection(dsn,username,password);
    }
}
