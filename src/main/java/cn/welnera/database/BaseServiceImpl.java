/*
 * Adds insert, update and delete to the read-only base service, each running in a writable
 * transaction and delegating to the injected mapper. Before the selective mapper call, insert and
 * update set the entity's timestamp fields through reflection. Both return the same record object
 * when a row changed, or null when the record is null or no row was affected.
 */
package cn.welnera.database;

import cn.welnera.database.mapper.BaseMapper;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

public abstract class BaseServiceImpl<M extends BaseMapper<T>, T> extends BaseViewServiceImpl<M, T> implements BaseService<T> {
    public BaseServiceImpl(Class<T> clazz) {
        super(clazz);
    }

    @Override
    @Transactional(readOnly = false)
    public T insert(T record) {
        if (record == null) {
            return null;
        }
        // Each timestamp gets its own new Date, so create and update times can differ by a few
        // milliseconds. Any setter the entity lacks is skipped and the insert still runs.
        invoke(record, "setCreateTime", new Date());
        invoke(record, "setUpdateTime", new Date());
        if (mBaseMapper.insertSelective(record) > 0) {
            return record;
        }
        return null;
    }

    @Override
    @Transactional(readOnly = false)
    public T update(T record) {
        if (record == null) {
            return null;
        }
        invoke(record, "setUpdateTime", new Date());
        if (mBaseMapper.updateByPrimaryKeySelective(record) > 0) {
            return record;
        }
        return null;
    }

    @Override
    @Transactional(readOnly = false)
    public int delete(Serializable... ids) {
        // Sums the affected-row counts of the separate per-id deletes. An empty id array gives 0,
        // and missing ids add 0.
        int result = 0;
        for (Serializable id : ids) {
            result += mBaseMapper.deleteByPrimaryKey(id);
        }
        return result;
    }

    protected Object invoke(T record, String methodName, Object... parameter) {
        try {
            Class<?>[] parameterTypes = new Class[parameter.length];
            for (int i = 0; i < parameterTypes.length; i++) {
                // The method lookup uses each argument's runtime class, so a Date argument finds
                // only a public setter declared with exactly java.util.Date. Any failure, such as
                // a missing setter or a null argument, is logged and returns null instead of
                // propagating.
                parameterTypes[i] = parameter[i].getClass();
            }
            Method method = clazz.getMethod(methodName, parameterTypes);
            if (method == null) return null;

            return method.invoke(record, parameter);
        } catch (Exception e) {
            logger.error("执行指定方法异常：" + e.getMessage());
            return null;
        }
    }
}
