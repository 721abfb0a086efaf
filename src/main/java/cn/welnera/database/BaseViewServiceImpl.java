/*
 * Generic read-side service over a tk.mybatis mapper for entity type clazz. Map parameters become
 * equality criteria through ExampleWrapper. selectPage runs the overridable doPageQuery inside
 * doPageSelect, which binds PageHelper paging to the current thread for exactly one query. The
 * static criteria helpers normalise map values for subclasses building custom examples: in-lists,
 * LIKE patterns and plain equality.
 */
package cn.welnera.database;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.welnera.components.page.PageParamUser;
import cn.welnera.components.page.PageResult;
import cn.welnera.database.mapper.BaseMapper;
import cn.welnera.database.mapper.ExampleWrapper;
import cn.welnera.exception.APIException;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;
import com.github.pagehelper.page.PageMethod;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * 基础实现
 *
 * @param <T>
 */
public abstract class BaseViewServiceImpl<M extends BaseMapper<T>, T> implements BaseViewService<T> {
    /**
     * Accepts only comma-separated column names made of word characters, dots and backticks, each
     * optionally followed by asc or desc in any case. For example "t.name DESC, id" matches, while
     * "id; x" or "len(name)" do not.
     */
    private static final Pattern ORDER_BY = Pattern.compile(
            "^\\s*[\\w.`]+(\\s+(?i:asc|desc))?\\s*(,\\s*[\\w.`]+(\\s+(?i:asc|desc))?\\s*)*$");

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final Class<T> clazz;
    @Autowired
    protected M mBaseMapper;

    public BaseViewServiceImpl(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    @Transactional(readOnly = true)
    public List<? extends T> selectAll(Map<String, Object> param) {
        // A null or empty map adds no criteria, so every row of the entity's table is selected.
        return mBaseMapper.selectByExample(ExampleWrapper.of(clazz, param));
    }

    @Override
    @Transactional(readOnly = true)
    public T selectOne(Map<String, Object> param) {
        // Without this guard an empty example would match every row and silently return the first
        // one.
        if (param == null || param.isEmpty()) {
            throw new APIException("Null", "param is null!");
        }
        return selectOne(ExampleWrapper.of(clazz, param));
    }

    @Override
    @Transactional(readOnly = true)
    public T selectOne(Serializable id) {
        return mBaseMapper.selectByPrimaryKey(id);
    }

    @Override
    @Transactional(readOnly = true)
    public PageResult<?> selectPage(PageParamUser pageParam) {
        return doPageSelect(pageParam, () -> doPageQuery(pageParam));
    }

    protected T selectOne(Example example) {
        return mBaseMapper.selectOne(example);
    }

    protected List<?> doPageQuery(PageParamUser param) {
        return selectAll(param.getParams());
    }

    protected <R> PageResult<R> doPageSelect(PageParamUser param, Supplier<List<R>> action) {
        PageResult<R> answer = new PageResult<>();
        try {
            // Defaults give page 1 of 20 rows. startPage stores the page on the current thread,
            // and PageHelper applies it to the next query run inside action.get(), adding the
            // ORDER BY and, unless count is false, a total-count query.
            Integer pageSize = ObjectUtil.defaultIfNull(param.getPageSize(), 20);
            Integer pageNum = ObjectUtil.defaultIfNull(param.getPageNum(), 1);
            Page<Object> _page = PageMethod.startPage(pageNum, pageSize);
            _page.setOrderBy(checkOrderBy(param.getOrderBy()));
            _page.setCount(ObjectUtil.defaultIfNull(param.isCount(), true));
            PageInfo<R> pageInfo = PageInfo.of(action.get());

            answer.setPageSize(pageInfo.getPageSize());
            answer.setPageNum(pageInfo.getPageNum());
            answer.setPages(pageInfo.getPages());
            answer.setTotal(pageInfo.getTotal());
            answer.setSize(pageInfo.getSize());
            answer.setList(pageInfo.getList());
        } finally {
            // Clearing in finally keeps a leftover page from applying to a later query on this
            // thread, including when checkOrderBy or the query throws.
            PageMethod.clearPage();
        }

        return answer;
    }

    private static String checkOrderBy(String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return orderBy;
        }
        if (!ORDER_BY.matcher(orderBy).matches()) {
            throw new APIException("OrderBy", "orderBy is illegal!");
        }
        return orderBy;
    }

    protected static Iterable<Object> criteriaIn(PageParamUser param, String key) {
        return criteriaIn(param.getParams(), key);
    }

    @SuppressWarnings("rawtypes")
    protected static Iterable<Object> criteriaIn(Map<String, Object> param, String key) {
        // Normalises an in-list value: an array becomes a list, a collection is used as is, a map
        // gives its values, and any other non-null value becomes a one-element list. For example,
        // {1,2} gives [1,2], and "a" gives ["a"]. A missing key or an empty result gives null.
        Object val = param == null ? null : param.get(key);
        Collection<Object> answer = null;
        if (ArrayUtil.isArray(val)) {
            answer = Arrays.asList((Object[]) val);
        } else if (val instanceof Collection) {
            answer = (Collection) val;
        } else if (val instanceof Map) {
            answer = ((Map) val).values();
        } else if (val == null) {
            return null;
        } else {
            answer = Arrays.asList(val);
        }

        if (answer == null || answer.isEmpty()) {
            return null;
        }
        return answer;
    }

    protected static String criteriaLike(PageParamUser param, String key) {
        return criteriaLike(param.getParams(), key);
    }

    protected static String criteriaLike(Map<String, Object> param, String key) {
        Object val = param == null ? null : param.get(key);
        // For "abc" this returns "%abc%"; a null or empty-string value returns null.
        if (val == null || "".equals(val)) {
            return null;
        }
        return "%" + val + "%";
    }

    protected static Object criteriaEqual(PageParamUser param, String key) {
        return criteriaEqual(param.getParams(), key);
    }

    protected static Object criteriaEqual(Map<String, Object> param, String key) {
        return param == null ? null : param.get(key);
    }
}
