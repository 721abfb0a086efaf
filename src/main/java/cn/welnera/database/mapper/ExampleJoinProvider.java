/*
 * Builds the MyBatis dynamic-XML script behind BaseMapper.selectByExampleJoin. In tk.mybatis, the
 * dynamicSQL placeholder routes to the provider method with the same name as the mapper method.
 * The script selects either the example's chosen columns or every entity column qualified by the
 * main table, then adds one JOIN per ExampleJoin in the wrapper's joinTables. It then adds the
 * logical-delete filter and the example's OR-ed criteria groups, and finally the ORDER BY clause.
 * The script is built once for each mapped statement and evaluated against the ExampleWrapper
 * passed at call time.
 */
package cn.welnera.database.mapper;

import org.apache.ibatis.mapping.MappedStatement;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.mapperhelper.EntityHelper;
import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;

public class ExampleJoinProvider extends MapperTemplate {
    public ExampleJoinProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }

    public String selectByExampleJoin(MappedStatement ms) {
        Class<?> entityClass = this.getEntityClass(ms);
        String tableName = this.tableName(entityClass);
        // Maps rows to the entity class, so columns of joined tables are mapped only where they
        // match entity properties.
        this.setResultType(ms, entityClass);

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT \r\n");
        sql.append("<choose>\r\n");
        // 获取查询列 selectColumns
        sql.append(" <when test=\"@tk.mybatis.mapper.util.OGNL@hasSelectColumns(_parameter)\">\r\n");
        // Chosen columns are inserted with ${}, that is as raw text, so they may carry table
        // prefixes or expressions set through ExampleWrapper.selectProperties.
        sql.append("  <foreach collection=\"_parameter.selectColumns\" item=\"selectColumn\" separator=\",\">\r\n");
        sql.append("    ${selectColumn}\r\n");
        sql.append("  </foreach>\r\n");
        sql.append(" </when>\r\n");
        // 不获取查询列
        sql.append(" <otherwise>\r\n");
        // 全查询时
        for (EntityColumn entityColumn : EntityHelper.getColumns(entityClass)) {
            // Each column is prefixed with the main table name so that same-named columns in
            // joined tables do not become ambiguous.
            sql.append(tableName).append(".").append(entityColumn.getColumn()).append(",");
        }
        // Removes the comma after the last column.
        sql.deleteCharAt(sql.length() - 1);
        sql.append("\r\n");
        sql.append(" </otherwise>\r\n");
        sql.append("</choose>\r\n");
        // 表名
        sql.append(" FROM ").append(tableName).append("\r\n");
        // 表关联查询
        sql.append("<foreach collection=\"_parameter.joinTables\" item=\"joinTable\">\r\n");
        // Type, table and condition are copied verbatim into the SQL. With no joins added, the
        // foreach emits nothing.
        sql.append(" ${joinTable.type} JOIN ${joinTable.table} ON ${joinTable.condition}\r\n");
        sql.append("</foreach>\r\n");
        // 查询条件时
        sql.append("<where>\r\n");
        // 获取有逻辑删除注解的列
        sql.append(" ${@tk.mybatis.mapper.util.OGNL@andNotLogicDelete(_parameter)}\r\n");
        // example支持or条件查询
        sql.append(" <trim prefix=\"(\" prefixOverrides=\"and |or \" suffix=\")\">\r\n");
        // Each criteria group is added to the WHERE clause only when valid, meaning it holds at
        // least one criterion. The trim removes the leading "and"/"or" of the first group and
        // wraps all groups in parentheses.
        sql.append("  <foreach collection=\"_parameter.oredCriteria\" item=\"criteria\">\r\n");
        sql.append("    <if test=\"criteria.valid\">\r\n");
        // or-and查询支持
        sql.append("      ${@tk.mybatis.mapper.util.OGNL@andOr(criteria)}");
        // 每一组条件中的and-or查询支持
        sql.append("      <trim prefix=\"(\" prefixOverrides=\"and |or \" suffix=\")\">\r\n");
        sql.append("        <foreach collection=\"criteria.criteria\" item=\"criterion\">\r\n");
        sql.append("          <choose>\r\n");
        // 无值查询条件获取条件前加or还是and
        sql.append("            <when test=\"criterion.noValue\">\r\n");
        // A no-value criterion is a complete condition such as "name is null". The following
        // branches add one bound value, two values joined by "and" for between, or a bound list
        // rendered as "(?,?,...)" for in.
        sql.append("              ${@tk.mybatis.mapper.util.OGNL@andOr(criterion)} ${criterion.condition}\r\n");
        sql.append("            </when>\r\n");
        // 单值查询条件获取条件前加or还是and
        sql.append("            <when test=\"criterion.singleValue\">\r\n");
        sql.append("              ${@tk.mybatis.mapper.util.OGNL@andOr(criterion)} ${criterion.condition} #{criterion.value}\r\n");
        sql.append("            </when>\n");
        // between查询条件获取条件前加or还是and
        sql.append("            <when test=\"criterion.betweenValue\">\r\n");
        sql.append("              ${@tk.mybatis.mapper.util.OGNL@andOr(criterion)} ${criterion.condition} #{criterion.value} and #{criterion.secondValue}\r\n");
        sql.append("            </when>\r\n");
        // 列表查询条件获取条件前加or还是and
        sql.append("            <when test=\"criterion.listValue\">\r\n");
        sql.append("              ${@tk.mybatis.mapper.util.OGNL@andOr(criterion)} ${criterion.condition}\r\n");
        sql.append("              <foreach close=\")\" collection=\"criterion.value\" item=\"listItem\" open=\"(\" separator=\",\">\r\n");
        sql.append("                #{listItem}\r\n");
        sql.append("              </foreach>\r\n");
        sql.append("            </when>\r\n");
        sql.append("          </choose>\r\n");
        sql.append("        </foreach>\r\n");
        sql.append("      </trim>\r\n");
        sql.append("    </if>\r\n");
        sql.append("  </foreach>\r\n");
        sql.append(" </trim>\r\n");
        sql.append("</where>");

        // orderByClause comes from the example's own ordering setters. PageHelper's order-by from
        // doPageSelect is applied separately.
        sql.append("<if test=\"orderByClause != null\">\r\n");
        sql.append("ORDER BY ${orderByClause}\r\n");
        sql.append("</if>\r\n");
        return sql.toString();
    }
}
