package cn.zensaro.core.db;

/** Handed to the work that runs inside a database transaction (DbAccess.runInTransaction). */
public final class TransactionContext {
}
