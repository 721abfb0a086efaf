/*
 * Base tk.mybatis mapper for every entity mapper. It adds a single-row lookup that returns null
 * instead of failing, and a join-aware select whose SQL comes from ExampleJoinProvider.
 */
package cn.welnera.database.mapper;

import cn.hutool.core.collection.CollUtil;

import java.util.List;

import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

import tk.mybatis.mapper.annotation.RegisterMapper;
import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.entity.Example;

/**
 * 默认一些查询功能
 *
 * @param <T>
 */
@RegisterMapper
public interface BaseMapper<T> extends Mapper<T> {
    /**
     * 查询一个
     */
    static final RowBounds ONE = new RowBounds(0, 1);

    /**
     * 把结果为空的值返回为null而不是exception
     */
    default T selectOne(Example example) {
        // RowBounds(0, 1) keeps only the first row, so an example matching several rows returns
        // the first one in result order.
        List<T> list = selectByExampleAndRowBounds(example, ONE);
        if (CollUtil.isNotEmpty(list)) {
            return list.get(0);
        }

        return null;
    }

    @SelectProvider(type = ExampleJoinProvider.class, method = "dynamicSQL")
    List<T> selectByExampleJoin(ExampleWrapper example);
}
