/*
 * Generic table controller that serves a page view, a paged JSON list, and create, update and
 * delete actions for one entity type T through an injected BaseService. Every action first checks
 * a Shiro permission built from _identity: view rights for the page and list, manage rights for
 * writes. Write actions are also gated by bits in enableSymbol, which subclasses switch with
 * enable and disable. All writes share the save.json path and are told apart by the oper
 * parameter, while the actual work happens in the overridable listHandle, createHandle,
 * updateHandle and deleteHandle hooks.
 */
package cn.welnera.web.common;

import cn.hutool.core.convert.Convert;
import cn.welnera.Assert;
import cn.welnera.components.page.PageParamUser;
import cn.welnera.components.page.PageResult;
import cn.welnera.database.BaseService;
import cn.welnera.exception.ExceptionUtil;
import cn.welnera.web.components.spring.permission.Permission;

import java.io.Serializable;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public abstract class BaseTableController<T, S extends BaseService<T>> extends BaseUserController {
    /**
     * Bit n set means the action with index n is open. 0xFFFF sets bits 0 to 15, so create, update
     * and delete all start enabled.
     */
    private int enableSymbol = 0xFFFF;//功能开启符号,二进制为1是功能可访问;
    protected static final int API_CREATE = 0;
    protected static final int API_UPDATE = 1;
    protected static final int API_DELETE = 2;

    @Autowired
    protected S mBaseService;

    public BaseTableController(String baseTemplateUrl) {
        super(baseTemplateUrl);
    }

    public BaseTableController(String baseTemplateUrl, String identity) {
        super(baseTemplateUrl, identity);
    }

    /**
     * 首页
     *
     * @param request  请求信息
     * @param response 响应信息
     * @param model    页面模型
     * @return JSPX
     */
    @RequestMapping("index.jspx")
    public String index(HttpServletRequest request, HttpServletResponse response, Model model) {
        // checkPermission throws on failure, so a missing right ends this request with a Shiro
        // authorization exception instead of a rendered error like the JSON actions.
        checkPermission(request, Permission.VIEW.parts(_identity));
        return returnUrl("index");
    }

    /**
     * 返回表格JSON数据
     *
     * @param request 请求信息
     * @param model   页面模型
     * @return Model
     */
    @ResponseBody
    @RequestMapping("list.json")
    public Model list(HttpServletRequest request, Model model) throws Exception {
        if (hasPermission(request, Permission.VIEW.parts(_identity))) {
            // PageParamUser.of runs outside the try, so an exception from it propagates instead of
            // becoming an error payload.
            PageParamUser pageParam = PageParamUser.of(request);
            try {
                PageResult<?> page = listHandle(request, pageParam);
                model.addAttribute("msg", "");//错误信息
                model.addAttribute("code", "0");//返回代码
                model.addAttribute("data", page.getList());
                model.addAttribute("count", page.getTotal());
            } catch (Exception e) {
                // On failure the response keeps the same four keys, with a zero count and an empty
                // list, so the client can read it like a normal page.
                model.addAttribute("count", 0);
                model.addAttribute("data", Collections.EMPTY_LIST);
                model.addAttribute("code", ExceptionUtil.getCode(e));
                model.addAttribute("msg", ExceptionUtil.getMessage(e));
            }
            return model;
        }
        return renderFail(model, "该接口未开放");
    }

    /**
     * 保存数据
     *
     * @param request  请求信息
     * @param response 响应信息
     * @param model    页面模型
     * @param record   表实体
     * @param result   错误
     * @return Model
     */
    @ResponseBody
    @RequestMapping(value = "save.json", params = "oper=create")
    public Model create(HttpServletRequest request, HttpServletResponse response, Model model, T record, BindingResult result) throws Exception {
        // 是否开启该功能
        if (isEnable(API_CREATE) && hasPermission(request, Permission.MANAGE.parts(_identity))) {
            return createHandle(request, model, record);
        } else {
            return renderFail(model, "该接口未开放");
        }
    }


    @ResponseBody
    @RequestMapping(value = "save.json", params = "oper=create", method = RequestMethod.POST, consumes = {"application/json", "application/json;charset=UTF-8"})
    public Model createJSON(HttpServletRequest request, HttpServletResponse response, Model model, @RequestBody T record, BindingResult result) throws Exception {
        return create(request, response, model, record, result);
    }

    /**
     * 更新数据
     *
     * @param request  请求信息
     * @param response 响应信息
     * @param model    页面模型
     * @param record   表实体
     * @param result   错误
     * @return Model
     */
    @ResponseBody
    @RequestMapping(value = "save.json", params = "oper=update")
    public Model update(HttpServletRequest request, HttpServletResponse response, Model model, T record, BindingResult result) throws Exception {
        // 是否开启该功能
        if (isEnable(API_UPDATE) && hasPermission(request, Permission.MANAGE.parts(_identity))) {
            return updateHandle(request, model, record);
        } else {
            return renderFail(model, "该接口未开放");
        }
    }

    /**
     * JSON-body counterpart of update; it delegates to update so the same enable and permission
     * checks apply.
     */
    @ResponseBody
    @RequestMapping(value = "save.json", params = "oper=update", method = RequestMethod.POST, consumes = {"application/json", "application/json;charset=UTF-8"})
    public Model updateJSON(HttpServletRequest request, HttpServletResponse response, Model model, @RequestBody T record, BindingResult result) throws Exception {
        return update(request, response, model, record, result);
    }


    /**
     * 删除数据
     *
     * @param request  请求信息
     * @param response 响应信息
     * @param model    页面模型
     * @param ids      ID列表
     * @return Model
     */
    @ResponseBody
    @RequestMapping(value = "save.json", params = "oper=delete")
    public Model delete(HttpServletRequest request, HttpServletResponse response, Model model, @RequestParam(name = "id", required = false) String[] ids) throws Exception {
        // Because id is not required, a request without it reaches this point with ids null
        // instead of being rejected by Spring.
        if (isEnable(API_DELETE) && hasPermission(request, Permission.MANAGE.parts(_identity))) {
            return deleteHandle(request, model, Assert.isEmpty(ids, "参数为空"));
        } else {
            return renderFail(model, "该接口未开放");
        }
    }

    /**
     * Fallback for save.json when oper is missing or matches none of create, update or delete; the
     * mappings with an oper condition are more specific and win when they match.
     */
    @ResponseBody
    @RequestMapping("save.json")
    public Model other(Model model) {
        return renderFail(model, "没有有效的请求类型");
    }

    protected PageResult<?> listHandle(HttpServletRequest request, PageParamUser pageParam) throws Exception {
        return mBaseService.selectPage(pageParam);
    }

    protected Model createHandle(HttpServletRequest request, Model model, T record) throws Exception {
        // Any non-null result from insert counts as success.
        if (mBaseService.insert(record) != null) {// 添加成功
            return renderSuccess(model, "添加成功");
        } else {// 添加失败
            return renderFail(model, "添加失败");
        }
    }

    protected Model updateHandle(HttpServletRequest request, Model model, T record) throws Exception {
        if (mBaseService.update(record) != null) {// 更新成功
            return renderSuccess(model, "更新成功");
        } else {// 更新失败
            return renderFail(model, "更新失败");
        }
    }

    protected Model deleteHandle(HttpServletRequest request, Model model, String[] ids) throws Exception {
        // Each id string goes through toId, so with the default toId the ids {"3","7"} become
        // Integer keys 3 and 7. Success requires delete to return a count above zero.
        Serializable[] temp = new Serializable[ids.length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = toId(ids[i]);
        }
        if (mBaseService.delete(temp) > 0) {// 删除成功
            return renderSuccess(model, "删除成功");
        } else {// 删除失败
            return renderFail(model, "删除失败");
        }
    }

    protected final void enable(int... bits) {
        for (int bit : bits) {
            // Each bit is OR-ed in. Java masks an int shift count to its low five bits, so bit 32
            // acts like bit 0.
            enableSymbol |= (1 << (bit));
        }
    }

    protected final void disable(int... bits) {
        for (int bit : bits) {
            // Clearing example: disable(API_DELETE) turns 0xFFFF into 0xFFFB. After that,
            // isEnable(2) computes (0xFFFB >> 2) & 1 = 0, and delete answers with renderFail.
            enableSymbol &= (~(1 << (bit)));
        }
    }

    protected final boolean isEnable(int bit) {
        return ((enableSymbol >> (bit)) & 1) == 1;
    }

    /**
     * Default key conversion to Integer through Hutool's Convert; subclasses with other key types
     * override this.
     */
    protected Serializable toId(String id) {
        return Convert.toInt(id);
    }
}
