package com.dalvevex.arbsqlserver;

import java.net.Socket;

public class ArbSQLClass {

    public enum TypeSQL {
        SQLite2, MSSQL, MySQL, Web, ClientSQL
    }

    // How executeFile converts a script written in MS SQL's dialect
    public enum ConvertFile {
        None, MssqlToSqlite, MssqlToMySQL
    }

    // Column types of getFieldTable; text columns have no TypeField (null)
    public enum TypeField {
        Integer, DateTime, Double, Boolean, GUID
    }

    // One database as the db table lists it (Text, Server, Database, Username, Password, Port)
    public static class TConnection {
        public int id;
        public TypeSQL type = TypeSQL.SQLite2;
        public String text = "";
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";
        public int port = 0;
        // seconds; 0 leaves the driver's own, -1 waits without limit
        public int timeout = 0;
        public boolean isStartSSL = false;

        public TConnection(int id) {
            this.id = id;
        }
    }

    // A device connected to an ArbSQLServer; con is the server's database
    public static class ClientSQL {
        public String ip = "";
        public int port = 0;
        public ArbDbSQL con;
        public Socket socket;
    }

    public static class FieldTable {
        public String Name = "";
        public TypeField Type;
        public String TypeText = "";
    }
}
