package cn.welnera.database;

import cn.welnera.components.page.PageParamUser;
import cn.welnera.components.page.PageResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 基础接口
 *
 * @param <T>
 */
public interface BaseViewService<T> {
    /**
     * 查找符合条件的所有记录
     *
     * @param param Example
     * @return <T>
     */
    List<? extends T> selectAll(Map<String, Object> param);

    /**
     * 查找单个对象
     *
     * @param id
     * @return <T>
     */
    T selectOne(Serializable id);

    /**
     * 查找单个对象
     *
     * @param param Example
     * @return <T>
     */
    T selectOne(Map<String, Object> param);

    /**
     * 分页查询
     *
     * @param pageParam 分页参数
     * @return
     */
    PageResult<?> selectPage(PageParamUser pageParam);
}
