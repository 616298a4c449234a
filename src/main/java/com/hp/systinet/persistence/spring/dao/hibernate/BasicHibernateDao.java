/*
 * Gives the Hibernate DAOs a helper that runs a SQL script. The helper reads the whole script
 * first and drops its comment lines. It then splits the remaining text on semicolons and runs each
 * non-empty piece as a native update, all inside one Hibernate template callback.
 */
package com.hp.systinet.persistence.spring.dao.hibernate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

import org.apache.commons.lang.Validate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base of the Hibernate DAOs.
 */
public class BasicHibernateDao extends HibernateDaoSupport {

    /**
     * Runs each statement of the script, separated by ";", in the caller's transaction. Lines
     * starting with "--" are comments.
     *
     * @param script the script, closed when read
     */
    public void runSQLScript(InputStream script) {
        Validate.notNull(script, "SQL script must not be null.");
        final StringBuilder statements = new StringBuilder();
        try {
            // The script is decoded as UTF-8 whatever the platform's default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(script, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                // The line is trimmed before the test, so an indented "--" line is dropped too; a
                // "--" that follows SQL on the same line stays part of the statement text.
                if (!line.trim().startsWith("--")) {
                    statements.append(line).append('\n');
                }
            }
            // Closing the reader also closes the given stream.
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("Can't read SQL script.", e);
        }
        getHibernateTemplate().execute(new HibernateCallback<Object>() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                // Every ";" ends a piece, even one inside a quoted literal; for example "a;;b"
                // yields "a", an empty piece that the check below skips, and "b".
                for (String statement : statements.toString().split(";")) {
                    if (statement.trim().length() > 0) {
                        // Each statement is trimmed before it runs, so the line breaks added while
                        // reading never reach the database at the ends of a statement.
                        session.createSQLQuery(statement.trim()).executeUpdate();
                    }
                }
                return null;
            }
        });
    }
}
