/*
 * Starts an embedded Tomcat on a free port with WebSocket support and a DispatcherServlet over
 * Config. The handshake interceptor copies the account, name and avatar query parameters into
 * "login-" session attributes. connect() opens a client, queues every JSON message it receives and
 * sends "hi". The test checks the echo returned to the sender, sending through WebSocketPool to
 * one account or to all, and that after a reconnect the newer session stays registered.
 */
package cn.welnera.web.components.websocket;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.*;
import javax.servlet.http.HttpServletRequest;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.websocket.server.WsSci;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.*;
import org.springframework.http.server.*;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.socket.*;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.config.annotation.*;
import org.springframework.web.socket.handler.TextWebSocketHandler;
import org.springframework.web.socket.server.support.HttpSessionHandshakeInterceptor;

class WebSocketHandlerTest {

	@Configuration
	@EnableWebSocket
	static class Config implements WebSocketConfigurer {
		@Bean
		WebSocketHandler webSocketHandler() {
			// registerWebSocketHandlers calls this method too. Because the class is a proxied
			// @Configuration, that call returns the same singleton bean.
			return new WebSocketHandler();
		}

		@Override
		public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
			registry.addHandler(webSocketHandler(), "/ws").setHandshakeHandler(new WebSocketHandshakeHandler())
					.addInterceptors(new HttpSessionHandshakeInterceptor() {
						@Override
						public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
								org.springframework.web.socket.WebSocketHandler wsHandler, Map<String, Object> attributes) {
							HttpServletRequest req = ((ServletServerHttpRequest) request).getServletRequest();
							for (String k : new String[] {"account", "name", "avatar"}) {
								// A missing parameter is stored as null.
								attributes.put("login-" + k, req.getParameter(k));
							}
							// Returning true lets the handshake proceed.
							return true;
						}
					});
		}
	}

	static WebSocketSession connect(int port, String account, BlockingQueue<JSONObject> received) throws Exception {
		WebSocketSession session = new StandardWebSocketClient().doHandshake(new TextWebSocketHandler() {
			@Override
			protected void handleTextMessage(WebSocketSession session, TextMessage message) {
				received.add(JSON.parseObject(message.getPayload()));
			}
		}, "ws://localhost:" + port + "/ws?account=" + account + "&name=N" + account + "&avatar=" + account + ".png")
				.get(10, SECONDS);
		// This first message produces the echo that the test polls first.
		session.sendMessage(new TextMessage("{\"content\":\"hi\"}"));
		return session;
	}

	@Test
	void echoesWithSenderAndSendsToOneOrAll() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		Context ctx = tomcat.addContext("", null);
		// WsSci installs the WebSocket server container. Without it the /ws handshake cannot be
		// upgraded.
		ctx.addServletContainerInitializer(new WsSci(), null);
		AnnotationConfigWebApplicationContext app = new AnnotationConfigWebApplicationContext();
		app.register(Config.class);
		Tomcat.addServlet(ctx, "dispatcher", new DispatcherServlet(app)).setLoadOnStartup(1);
		ctx.addServletMappingDecoded("/", "dispatcher");
		// Creates the default connector, which embedded Tomcat needs before start.
		tomcat.getConnector();
		tomcat.start();
		try {
			// The real port, since 0 asked for any free one.
			int port = tomcat.getConnector().getLocalPort();
			BlockingQueue<JSONObject> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>();
			connect(port, "a", a);
			WebSocketSession first = connect(port, "b", b);
			JSONObject echo = a.poll(10, SECONDS);
			assertEquals("hi", echo.getString("content"));
			assertTrue(echo.getBooleanValue("self") && echo.getBooleanValue("success"));
			assertNotNull(echo.getString("createTime"));
			// The name was sent as "N"+account, so account a gives "Na".
			assertEquals("Na", echo.getString("name"));
			assertEquals("a.png", echo.getString("avatar"));
			assertEquals("a", echo.getString("account"));
			assertEquals("b", b.poll(10, SECONDS).getString("account"));
			Thread.sleep(300); // Tomcat ends the echo's write after the client has it; a send before that is refused

			WebSocketPool pool = app.getBean(WebSocketPool.class);
			// Each send returns the number of sessions reached: 1 for b, 0 for the unknown c and 2
			// for all.
			assertEquals(1, pool.sendAccount("b", new JSONObject().fluentPut("to", "b")));
			assertEquals(0, pool.sendAccount("c", new JSONObject().fluentPut("to", "c")));
			assertEquals(2, pool.sendAll(new JSONObject().fluentPut("to", "all")));
			// b receives the messages in send order, "b" first and then "all".
			assertEquals("b", b.poll(10, SECONDS).getString("to"));
			assertEquals("all", b.poll(10, SECONDS).getString("to"));
			assertEquals("all", a.poll(10, SECONDS).getString("to"));

			// b connects again, then the older connection closes: the newer one stays in the pool
			BlockingQueue<JSONObject> b2 = new LinkedBlockingQueue<>();
			connect(port, "b", b2);
			assertEquals("b", b2.poll(10, SECONDS).getString("account"));
			first.close();
			// Gives the server time to process the close before the pool is used.
			Thread.sleep(300);
			// Still 1, because closing the older connection did not remove the newer one.
			assertEquals(1, pool.sendAccount("b", new JSONObject().fluentPut("to", "b2")));
			assertEquals("b2", b2.poll(10, SECONDS).getString("to"));
		} finally {
			tomcat.stop();
		}
	}
}
