package com.hp.systinet.persistence.spring.dao.hibernate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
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
            Reader reader = new InputStreamReader(script, "UTF-8");
            StringWriter text = new StringWriter();
            char[] buffer = new char[4096];
            for (int read; (read = reader.read(buffer)) >= 0; ) {
                text.write(buffer, 0, read);
            }
            reader.close();
            for (String line : text.toString().split("\n")) {
                if (!line.trim().startsWith("--")) {
                    statements.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read SQL script.", e);
        }
        getHibernateTemplate().execute(new HibernateCallback<Object>() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                for (String statement : statements.toString().split(";")) {
                    if (statement.trim().length() > 0) {
                        session.createSQLQuery(statement.trim()).executeUpdate();
                    }
                }
                return null;
            }
        });
    }
}
