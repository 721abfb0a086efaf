/*
 * Serves member rows through the table endpoints it inherits, and adds the row list to the index
 * page's model.
 */
package cn.welnera.example;

import cn.welnera.web.common.BaseTableController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/** /user/index.jspx, /user/list.json, /user/save.json?oper=create|update|delete; permissions user:view, user:manage */
@Controller
@RequestMapping("/user/")
public class MemberController extends BaseTableController<Member, MemberService> {
    public MemberController() {
        super("user", "user");
    }

    /** the page lists the rows: templates/user/index.html */
    @Override
    public String index(HttpServletRequest request, HttpServletResponse response, Model model) {
        // The base index call runs first to get the view name; then the list from selectAll(null)
        // goes into the same model as rows for the template.
        String view = super.index(request, response, model);
        model.addAttribute("rows", mBaseService.selectAll(null));
        return view;
    }
}
