/*
 * Spring bean that gathers Beetl template settings (properties, shared variables, formats,
 * functions, tags, function packages and virtual attributes) and builds the GroupTemplate when
 * Spring calls afterPropertiesSet. Settings arrive either through setters, which replace a whole
 * collection, or through register and put methods, which add one entry. They are read only during
 * afterPropertiesSet. Properties from the inherited configFileResource and configProperties are
 * merged into one Configuration for the template.
 */
package cn.welnera.web.components.beetl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.beetl.core.Configuration;
import org.beetl.core.Format;
import org.beetl.core.Function;
import org.beetl.core.GroupTemplate;
import org.beetl.core.VirtualAttributeEval;
import org.beetl.core.VirtualClassAttribute;
import org.beetl.core.resource.WebAppResourceLoader;
import org.beetl.core.tag.TagFactory;
import org.beetl.ext.spring.BeetlGroupUtilConfiguration;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 配置一个BeetlGroupUtilConfiguration 自动初始化 groupTemplate
 */
public class BeetlGroupUtilConfigurationBean extends BeetlGroupUtilConfiguration implements InitializingBean {

    /**
     * Each collection starts empty so register calls work without a setter. A setter swaps in the
     * given map or list and drops anything registered before it, and passing null there makes
     * afterPropertiesSet fail when it iterates.
     */
    private Map<String, Format> formats = new HashMap<>();
    private Map<String, Function> functions = new HashMap<>();
    private Map<Class<?>, Format> typeFormats = new HashMap<>();
    private Map<String, TagFactory> tagFactorys = new HashMap<>();
    private Map<String, Object> functionPackages = new HashMap<>();
    private Map<Class<?>, VirtualClassAttribute> virtualClassAttributes = new HashMap<>();
    private List<VirtualAttributeEval> virtualAttributeEvals = new ArrayList<>();

    public void init() {

    }

    /**
     * 配置beetl属性
     *
     * @param key
     * @param value
     */
    public void putPropertie(String key, String value) {
        // configProperties is inherited and may be unset, so it is created on first use.
        // Properties rejects null keys and values with NullPointerException.
        if (configProperties == null) {
            configProperties = new Properties();
        }
        configProperties.put(key, value);
    }

    /**
     * 放入共享变量
     *
     * @param key
     * @param value
     */
    public void putSharedVar(String key, Object value) {
        // Lazily created for the same reason; its entries reach the template only if this map
        // exists when afterPropertiesSet runs.
        if (sharedVars == null) {
            sharedVars = new HashMap<>();
        }
        sharedVars.put(key, value);
    }

    /**
     * 设置注册格式化
     *
     * @param formats
     */
    public void setFormats(Map<String, Format> formats) {
        this.formats = formats;
    }

    /**
     * 注册格式化
     *
     * @param name   格式化名称
     * @param format 格式化处理
     */
    public void registerFormat(String name, Format format) {
        // Entries added after afterPropertiesSet are not seen by the GroupTemplate already built,
        // and this holds for every register and put method here.
        formats.put(name, format);
    }

    /**
     * 设置注册函数
     *
     * @param functions
     */
    public void setFunctions(Map<String, Function> functions) {
        this.functions = functions;
    }


    /**
     * 注册函数
     *
     * @param name     函数名
     * @param function 函数
     */
    public void registerFunction(String name, Function function) {
        functions.put(name, function);
    }

    /**
     * 设置特定类型默认格式化函数
     *
     * @param typeFormats
     */
    public void setTypeFormats(Map<Class<?>, Format> typeFormats) {
        this.typeFormats = typeFormats;
    }

    /**
     * 注册特定类型默认格式化函数
     *
     * @param clazz      类型
     * @param typeFormat 格式化处理
     */
    public void registerTypeFormat(Class<?> clazz, Format typeFormat) {
        typeFormats.put(clazz, typeFormat);
    }

    /**
     * 设置注册特定标签工厂
     *
     * @param tagFactorys
     */
    public void setTagFactorys(Map<String, TagFactory> tagFactorys) {
        this.tagFactorys = tagFactorys;
    }

    /**
     * 注册标签工厂
     *
     * @param name
     * @param tagFactory
     */
    public void registerTagFactory(String name, TagFactory tagFactory) {
        tagFactorys.put(name, tagFactory);
    }

    /**
     * 设置注册特定包工具类
     *
     * @param functionPackages
     */
    public void setFunctionPackages(Map<String, Object> functionPackages) {
        this.functionPackages = functionPackages;
    }


    /**
     * 注册功能包
     *
     * @param name
     * @param functionPackage
     */
    public void registerFunctionPackage(String name, Object functionPackage) {
        functionPackages.put(name, functionPackage);
    }

    /**
     * 设置注册特定虚拟模板类
     *
     * @param virtualClassAttributes
     */
    public void setVirtualClassAttributes(Map<Class<?>, VirtualClassAttribute> virtualClassAttributes) {
        this.virtualClassAttributes = virtualClassAttributes;
    }

    /**
     * 注册虚拟类
     *
     * @param clazz
     * @param virtualClassAttribute
     */
    public void registerVirtualClassAttribute(Class<?> clazz, VirtualClassAttribute virtualClassAttribute) {
        virtualClassAttributes.put(clazz, virtualClassAttribute);
    }

    /**
     * 设置注册特定虚拟值模板
     *
     * @param virtualAttributeEvals 虚拟模板类
     */
    public void setVirtualAttributeEvals(List<VirtualAttributeEval> virtualAttributeEvals) {
        this.virtualAttributeEvals = virtualAttributeEvals;
    }

    /**
     * 注册虚拟模板类
     *
     * @param virtualAttributeEval 虚拟模板类
     */
    public void registerVirtualAttributeEval(VirtualAttributeEval virtualAttributeEval) {
        virtualAttributeEvals.add(virtualAttributeEval);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // An explicitly set resourceLoader takes precedence; otherwise templates load from the web
        // application under root.
        if (resourceLoader != null) {
            this.groupTemplate = new GroupTemplate(resourceLoader, this.initConfiguration());
        } else {
            this.groupTemplate = new GroupTemplate(new WebAppResourceLoader(this.root), this.initConfiguration());
        }
        if (errorHandler != null) {
            this.groupTemplate.setErrorHandler(errorHandler);
        }
        // sharedVars stays null unless putSharedVar or the inherited property set it, and in that
        // case the template is left untouched.
        if (sharedVars != null) {
            this.groupTemplate.setSharedVars(sharedVars);
        }
        // 注册格式化处理（模板下格式化默认数据处理，作用于某变量、值）
        for (Map.Entry<String, Format> entry : formats.entrySet()) {
            this.groupTemplate.registerFormat(entry.getKey(), entry.getValue());
        }
        // 注册函数（函数，作用于全局）
        for (Map.Entry<String, Function> entry : functions.entrySet()) {
            this.groupTemplate.registerFunction(entry.getKey(), entry.getValue());
        }
        // 注册特定类型格式化处理（函数，作用于所有该类型变量）
        for (Map.Entry<Class<?>, Format> entry : typeFormats.entrySet()) {
            // Default formats are keyed by class and apply to every value of that type, unlike the
            // named formats above, which a template applies by name.
            this.groupTemplate.registerDefaultFormat(entry.getKey(), entry.getValue());
        }
        // 注册标签（是一个带有输出流的比较完整的函数实现）
        for (Map.Entry<String, TagFactory> entry : tagFactorys.entrySet()) {
            this.groupTemplate.registerTagFactory(entry.getKey(), entry.getValue());
        }
        // 注册功能包（作用于全局，某类方法之间以 . 处理分开）
        for (Map.Entry<String, Object> entry : functionPackages.entrySet()) {
            // Functions in a package are called from templates as the package name, a dot, and the
            // method name.
            this.groupTemplate.registerFunctionPackage(entry.getKey(), entry.getValue());
        }
        // 注册虚拟类 （将实体类扩展自定义属性【非数据实体】，作用于所有该类型变量）
        for (Map.Entry<Class<?>, VirtualClassAttribute> entry : virtualClassAttributes.entrySet()) {
            this.groupTemplate.registerVirtualAttributeClass(entry.getKey(), entry.getValue());
        }
        // 注册虚拟值 (为值扩展自定义属性或方法，作用于指定的值)
        for (VirtualAttributeEval virtualAttributeEval : virtualAttributeEvals) {
            this.groupTemplate.registerVirtualAttributeEval(virtualAttributeEval);
        }
    }

    private Configuration initConfiguration() throws IOException {
        Properties properties = new Properties();
        // File properties load first and configProperties are copied over them, so on a shared key
        // the programmatic value wins. For example, a file entry X=a together with
        // putPropertie("X", "b") gives X=b.
        if (this.configFileResource != null) {
            PropertiesLoaderUtils.fillProperties(properties, configFileResource);
        }
        if (configProperties != null) {
            for (Map.Entry<Object, Object> entry : configProperties.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        return new Configuration(properties);
    }

}
