package cn.welnera.database;

import java.io.Serializable;

/**
 * 基础接口
 *
 * @param <T>
 */
public interface BaseService<T> extends BaseViewService<T> {
    /**
     * @param record
     */
    T insert(T record);

    /**
     * @param record
     */
    T update(T record);

    /**
     * 批量删除
     *
     * @param ids
     * @return
     */
    int delete(Serializable... ids);
}
