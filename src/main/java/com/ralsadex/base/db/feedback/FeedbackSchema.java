/*
 * Supplies the SQL for the feedback table: a create statement plus an index on account_id, no
 * upgrade statements, and a single drop.
 */
package com.ralsadex.base.db.feedback;

import com.ralsadex.base.db.TableSchema;
import com.ralsadex.base.utils.InputValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeedbackSchema implements TableSchema<FeedbackInfo> {
    @Override
    public Collection<String> getCreateStatements() {

        List<String> result = new ArrayList<String>();

        StringBuffer sb = new StringBuffer();
        // Column names here must match the keys of FeedbackProvider's projection map, or its
        // strict queries reject them.
        InputValidator.appendFormat(sb, "CREATE TABLE if not exists [%s] (", "feedback");
        InputValidator.appendFormat(sb, "[%s] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ", "_id");
        InputValidator.appendFormat(sb, "[%s] INTEGER NOT NULL, ", "account_id");
        InputValidator.appendFormat(sb, "[%s] TEXT, ", "message");
        InputValidator.appendFormat(sb, "[%s] TEXT, ", "photos");
        InputValidator.appendFormat(sb, "[%s] TIMESTAMP DEFAULT ( datetime('now', 'localtime') ), ", "create_timestamp");
        InputValidator.appendFormat(sb, "[%s] INTEGER DEFAULT (0))", "report_flag");

        result.add(sb.toString());

        sb = new StringBuffer();
        // The table statement is added first and the statements run in list order, so the index is
        // built after its table exists.
        sb.append(String.format("CREATE INDEX [index_feedback] ON [%s] ([%s])", "feedback", "account_id"));
        result.add(sb.toString());

        return result;

    }

    @Override
    public Collection<String> getUpgradeStatements(int fromVersion, int toVersion) {
        // Returns null, so this schema contributes no statements on a version upgrade.
        return null;
    }

    @Override
    public Collection<String> getDropStatements() {
        List<String> result = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        // Dropping the table also removes its index, so one statement covers both.
        sb.append("DROP TABLE IF EXISTS ");
        sb.append("feedback");
        result.add(sb.toString());
        return result;
    }
}
