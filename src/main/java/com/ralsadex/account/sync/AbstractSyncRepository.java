/*
 * Base for local sync stores that keeps sync flags in memory and answers sync queries against an
 * entity table reached through createEntityManager. setState, markStarted and setSyncEnabled
 * change the flags and hand off to the subclass through requestSync or onEnabledChanged. canSync
 * lets callers check whether a new round may begin.
 */
package com.ralsadex.account.sync;

import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.account.sync.data.SyncData;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;

import java.util.Date;
import java.util.List;

public abstract class AbstractSyncRepository<T extends SyncData> implements SyncDataProvider<T> {

    protected volatile boolean syncEnabled = true;
    protected volatile boolean ready = false;
    protected volatile int syncRound = 0;
    protected long lastCheckTime = 0;
    protected long lastRequestTime = 0;

    public AbstractSyncRepository() {
        // checkEnabled runs during this constructor, before subclass fields are initialized, so
        // implementations must not rely on their own instance state.
        ready = checkEnabled();
    }

    @Override
    public void setState(int round) {
        if (round != 0) {
            lastRequestTime = new Date().getTime();
            this.syncRound = round;
            requestSync();
        } else {
            if (new Date().getTime() - lastRequestTime > 1000 * 60 * 60) { // 1小时未处理，就重新开启一次
                this.syncRound = round;
                requestSync();
            }
        }
    }

    @Override
    public void save(T item) {
        getManager().saveOrUpdate(item);
    }

    @Override
    public T findById2(String id) {
        return getManager().findById(id);
    }

    @Override
    public void saveAll(List<T> dataList) {
        getManager().saveOrUpdateAll(dataList);
    }

    @Override
    public void setSyncEnabled(boolean enable) {
        // onEnabledChanged fires only on a real change, so repeated calls with the same value do
        // nothing.
        if (enable != ready) {
            ready = enable;
            onEnabledChanged();
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // setLocked controls this flag, not ready; canSync needs both to be true.
        this.syncEnabled = locked;
    }

    protected abstract EntityManager<T> createEntityManager();

    protected abstract boolean checkEnabled();

    @Override
    public boolean isSyncEnabled() {
        return ready;
    }

    /**
     * 获取最大的同步序号。
     *
     * @return 没有数据时返回0
     */
    @Override
    public long getCreateTime() {
        Selector selector = Selector.create();
        selector.limit(1);
        selector.orderBy("lasySyncSeq", true);
        T item = getManager().findFirst(selector);
        return item != null ? item.lasySyncSeq : 0L;
    }

    @Override
    public List<T> getUnsynced() {
        Selector selector = Selector.create();
        WhereBuilder whereBuilder = WhereBuilder.create();
        whereBuilder.and("localSatus", "=", 1);
        // The raw expression starts with "and" because it is appended after the localSatus
        // condition; the parentheses group the two statuses.
        whereBuilder.expr("and ( syncStatus = 6 or syncStatus = 7 )");
        selector.where(whereBuilder);
        return getManager().findAll(selector);
    }

    @Override
    public List<T> getSynced() {
        Selector selector = Selector.create();
        WhereBuilder whereBuilder = WhereBuilder.create();
        whereBuilder.and("syncStatus", "=", 6);
        selector.where(whereBuilder);
        return getManager().findAll(selector);
    }

    @Override
    public List<T> getFailed() {
        return getManager().findAll();
    }

    @Override
    public boolean canSync() {
        // Requires ready, syncEnabled and syncRound 0. A nonzero round from setState blocks this
        // until markStarted or an accepted setState(0) resets it.
        return ready && syncEnabled && syncRound == 0;
    }

    @Override
    public void markStarted() {
        syncRound = 0;
        requestSync();
    }

    protected abstract void requestSync();

    @Override
    public int getSuccessCount() {
        Selector selector = Selector.create();
        WhereBuilder whereBuilder = WhereBuilder.create();
        whereBuilder.and("syncStatus", "=", 4);
        selector.where(whereBuilder);
        List<T> list = getManager().findAll(selector);
        return list != null ? list.size() : 0;
    }

    @Override
    public int getPendingCount() {
        Selector selector = Selector.create();
        WhereBuilder whereBuilder = WhereBuilder.create();
        // Counts rows whose syncStatus is neither 4 nor 1, loading them all to take the list size.
        whereBuilder.and("syncStatus", "<>", 4);
        whereBuilder.and("syncStatus", "<>", 1);
        selector.where(whereBuilder);
        List<T> list = getManager().findAll(selector);
        return list != null ? list.size() : 0;
    }

    /**
     * 获取最后同步时间。
     *
     * @return 如果为0表示没有进行过同步
     */
    @Override
    public long getLastSyncTime() {
        Selector selector = Selector.create();
        selector.limit(1);
        selector.orderBy("lastSyncTime", true);
        T item = getManager().findFirst(selector);
        return item != null ? item.lastSyncTime : 0L;
    }

    protected EntityManager<T> getManager() {
        // Calls createEntityManager on each use, so whether instances are reused is up to the
        // subclass.
        return createEntityManager();
    }

    protected abstract void onEnabledChanged();
}
