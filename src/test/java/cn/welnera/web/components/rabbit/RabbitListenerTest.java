/*
 * Starts a listener container against a RabbitMQ broker, with host, port and credentials from
 * system properties defaulting to localhost and guest. It checks how TestRabbitListener consumes
 * JSON messages on a freshly named exchange. Handled messages go to a shared blocking queue.
 * Manual acknowledgement with a prefetch of one lets the test tell whether a message was acked by
 * whether the next one arrives.
 */
package cn.welnera.web.components.rabbit;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.*;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.*;
import org.springframework.amqp.rabbit.core.*;
import org.springframework.context.annotation.*;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

class RabbitListenerTest {
	/**
	 * A random suffix gives every run its own exchange name.
	 */
	static final String EXCHANGE = "welnera-test-" + UUID.randomUUID();
	/**
	 * Static so the listener bean, which Spring creates, and the test method can share it without
	 * holding references to each other.
	 */
	static final BlockingQueue<JSONObject> handled = new LinkedBlockingQueue<>();

	static class Recording extends TestRabbitListener {
		@Override
		protected void onHandler(Message message, Channel channel, JSONObject json) {
			// Records the JSON and does not acknowledge it, so in manual mode every message that
			// reaches this method stays unacked.
			handled.add(json);
		}
	}

	@Configuration
	@EnableRabbit
	static class Config {
		@Bean
		static PropertySourcesPlaceholderConfigurer placeholders() {
			Properties p = new Properties();
			p.setProperty("rabbit.exchange", EXCHANGE);
			p.setProperty("rabbit.prefetch.size", "0");
			p.setProperty("rabbit.prefetch.count", "1");
			PropertySourcesPlaceholderConfigurer c = new PropertySourcesPlaceholderConfigurer();
			c.setProperties(p);
			return c;
		}

		@Bean
		CachingConnectionFactory connectionFactory() {
			CachingConnectionFactory f = new CachingConnectionFactory(System.getProperty("rabbit.host", "localhost"),
					Integer.getInteger("rabbit.port", 5672));
			f.setUsername(System.getProperty("rabbit.username", "guest"));
			f.setPassword(System.getProperty("rabbit.password", "guest"));
			return f;
		}

		@Bean
		RabbitAdmin rabbitAdmin(ConnectionFactory cf) {
			return new RabbitAdmin(cf);
		}

		@Bean
		SimpleRabbitListenerContainerFactory rabbitListenerContainerFactory(ConnectionFactory cf) {
			SimpleRabbitListenerContainerFactory f = new SimpleRabbitListenerContainerFactory();
			f.setConnectionFactory(cf);
			// MANUAL acknowledgement with a prefetch of 1 means the consumer holds at most one
			// unacked message at a time, which is what the assertions below measure.
			f.setAcknowledgeMode(AcknowledgeMode.MANUAL);
			f.setPrefetchCount(1);
			return f;
		}

		@Bean
		Recording listener() {
			return new Recording();
		}
	}

	@Test
	void consumesJsonAndAcknowledgesEmptyByHand() throws Exception {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(Config.class)) {
			RabbitTemplate rt = new RabbitTemplate(ctx.getBean(ConnectionFactory.class));
			// The first message is an empty object. The first recorded item is n=1, so the empty
			// message never reaches onHandler.
			rt.convertAndSend(EXCHANGE, "online", "{}");
			rt.convertAndSend(EXCHANGE, "online", "{\"n\":1}");
			// prefetch 1: n=1 comes only after {} is acked
			assertEquals(1, handled.poll(10, TimeUnit.SECONDS).getIntValue("n"));
			// n=1 stays unacked (manual mode), so n=2 waits
			rt.convertAndSend(EXCHANGE, "online", "{\"n\":2}");
			// No n=2 arrives within a second because n=1 was never acked. The broker then reports
			// the waiting message in queue-mq-online.
			assertNull(handled.poll(1, TimeUnit.SECONDS));
			assertEquals(1, ctx.getBean(RabbitAdmin.class).getQueueInfo("queue-mq-online").getMessageCount());
		}
	}
}
