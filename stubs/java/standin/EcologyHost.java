package standin;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import weaver.interfaces.schedule.BaseCronJob;

/**
 * e-cology 宿主的替身（stand-in），不是平台本身。
 * 无参数：用 Jersey on Jetty 在本机 127.0.0.1 的 /api 下提供 com.api 包中的所有 @Path 类，端口取系统属性 host.port（默认 8080）。
 * 参数为计划任务类名与 name=value：创建该任务，按平台传递自定义参数的方式逐个调用其 setter，再执行一次 execute()。
 */
public class EcologyHost {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            start(Integer.getInteger("host.port", 8080)).join();
        } else {
            runJob(args);
        }
    }

    public static Server start(int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        ServletContainer jersey = new ServletContainer(new ResourceConfig().packages("com.api")) {
            @Override
            public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                // 先读出表单参数：Jersey 取走请求体后 ParamUtil.request2Map 就读不到了
                request.getParameterMap();
                super.service(request, response);
            }
        };
        context.addServlet(new ServletHolder(jersey), "/api/*");
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        return server;
    }

    private static void runJob(String[] args) throws Exception {
        BaseCronJob job = (BaseCronJob) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            String name = args[i].substring(0, args[i].indexOf('='));
            Method setter = job.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class);
            setter.invoke(job, args[i].substring(name.length() + 1));
        }
        job.execute();
    }
}
