/*
 * Turns a servlet request into paging settings plus a map of the remaining filter parameters. The
 * of method reads each paging value under its own name, falling back to the layui name. It then
 * copies every other non-empty parameter into params, so the names in PAGE_KEYS never reach
 * params.
 */
package cn.welnera.components.page;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ArrayUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户请求的分页参数
 */
public class PageParamUser {
    // 分页参数名，其中 page、limit 为 layui 表格的参数
    private static final List<String> PAGE_KEYS = Arrays.asList("pageNum", "pageSize", "page", "limit", "orderBy", "count");

    private Integer pageNum;
    private Integer pageSize;
    private String orderBy;
    private Boolean count;
    /**
     * Starts as an empty HashMap, so getParams never returns null unless setParams is given null.
     */
    private Map<String, Object> params = new HashMap<>();

    public static PageParamUser of(HttpServletRequest request) {
        PageParamUser answer = new PageParamUser();
        // Convert.toInt yields the fallback when pageNum is missing or not a number, and null when
        // page is too. For example, ?page=2 gives 2, and no paging parameters give null.
        answer.setPageNum(Convert.toInt(request.getParameter("pageNum"), Convert.toInt(request.getParameter("page"))));
        answer.setPageSize(Convert.toInt(request.getParameter("pageSize"), Convert.toInt(request.getParameter("limit"))));
        answer.setOrderBy(request.getParameter("orderBy"));
        // toBool leaves count null when the parameter is absent.
        answer.setCount(Convert.toBool(request.getParameter("count")));
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            // Nulls and empty strings are dropped first. ?tag=x&tag=&tag=y stores tag as the array
            // [x, y], ?name= stores nothing, and a single remaining value is stored as a plain
            // String.
            String[] values = ArrayUtil.removeEmpty(entry.getValue());
            if (PAGE_KEYS.contains(entry.getKey()) || values.length == 0) {
                continue;
            }
            answer.params.put(entry.getKey(), values.length == 1 ? values[0] : values);
        }
        return answer;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Boolean isCount() {
        return count;
    }

    public void setCount(Boolean count) {
        this.count = count;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
