/*
 * Returns the model with success true and, as the message, whatever getAccount(request) yields;
 * the .json path makes FastJsonJsonView render it.
 */
package cn.welnera.example;

import cn.welnera.web.common.BaseUserController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/** AjaxAuthorizingFilter lets a good login through: answer it here */
@Controller
public class LoginController extends BaseUserController {
    @RequestMapping("/login.json")
    public Model login(HttpServletRequest request, Model model) {
        return renderSuccess(model, getAccount(request));
    }
}
