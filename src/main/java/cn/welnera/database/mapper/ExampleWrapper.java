/*
 * Extends the tk.mybatis Example with a list of joins read by ExampleJoinProvider, equality
 * criteria built from a map, column selection by property or raw text, and criteria that skip
 * blank condition values. Typical use builds it with of(clazz, param), adds joins or extra
 * or()/and() groups, and passes it to selectByExample or selectByExampleJoin.
 */
package cn.welnera.database.mapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * 查询条件
 * 支持关联查询
 */
public class ExampleWrapper extends Example {
    /**
     * Read by the join provider script as _parameter.joinTables; the order of addition is the
     * order of the JOIN clauses.
     */
    private List<ExampleJoin> joinTables = new ArrayList<ExampleJoin>();

    public ExampleWrapper(Class<?> entityClass) {
        super(entityClass);
    }

    public static <T> ExampleWrapper of(Class<T> clazz) {
        return new ExampleWrapper(clazz);
    }

    public static <T> ExampleWrapper of(Class<T> clazz, Map<String, Object> param) {
        ExampleWrapper answer = new ExampleWrapper(clazz);
        answer.createCriteria(param);
        return answer;
    }

    public Example selectProperties(String... properties) {
        if (this.selectColumns == null) {
            this.selectColumns = new LinkedHashSet<String>();
        }

        for (String property : properties) {
            // Known property names are translated to their mapped column, and anything else is
            // kept as written. For example, "userName" might become user_name, while "t2.title"
            // stays "t2.title". The LinkedHashSet keeps the call order and drops repeats.
            if (this.propertyMap.containsKey(property)) {
                this.selectColumns.add(this.propertyMap.get(property).getColumn());
            } else {
                this.selectColumns.add(property);
            }
        }

        return this;
    }

    public ExampleWrapper or(Consumer<Example.Criteria> consumer) {
        consumer.accept(or());
        return this;
    }

    public ExampleWrapper and(Consumer<Example.Criteria> consumer) {
        consumer.accept(and());
        return this;
    }

    public List<ExampleJoin> getJoinTables() {
        return joinTables;
    }

    public void addJoinTable(ExampleJoin table) {
        this.joinTables.add(table);
    }

    public Example.Criteria createCriteria(Map<String, Object> param) {
        if (param == null || param.isEmpty()) {
            return null;
        }

        // All map entries go into one new OR group as ANDed equality tests, so {a=1, b=2} becomes
        // (a = 1 AND b = 2). A null or empty map adds no group and returns null.
        Example.Criteria criteria = super.or();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            criteria.andEqualTo(entry.getKey(), entry.getValue());
        }

        return criteria;
    }

    protected Criteria createCriteriaInternal() {
        // Example builds each new criteria group through this factory, so the groups created here
        // are BCriteria.
        return new BCriteria(propertyMap, exists, notNull);
    }

    /**
     * 值为null或空字符串时忽略该条件
     */
    public static class BCriteria extends Example.Criteria {
        protected BCriteria(Map<String, EntityColumn> propertyMap, boolean exists, boolean notNull) {
            super(propertyMap, exists, notNull);
        }

        @Override
        public Criteria orCondition(String condition, Object value) {
            // A null or empty-string value skips the condition and returns this group, so optional
            // filters can be chained without null checks.
            if (value != null && !"".equals(value)) {
                return super.orCondition(condition, value);
            }
            return this;
        }

        @Override
        public Criteria andCondition(String condition, Object value) {
            if (value != null && !"".equals(value)) {
                return super.andCondition(condition, value);
            }
            return this;
        }
    }
}
