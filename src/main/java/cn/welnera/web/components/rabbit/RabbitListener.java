/*
 * Base RabbitMQ listener that decodes each message body as UTF-8 JSON with fastjson. It
 * acknowledges empty payloads itself and passes the rest, together with the channel, to the
 * subclass's onHandler. Prefetch limits and the exchange name come from configuration.
 * afterPropertiesSet is left to subclasses, for declaring their queues.
 */
package cn.welnera.web.components.rabbit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.listener.api.ChannelAwareMessageListener;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public abstract class RabbitListener implements ChannelAwareMessageListener, InitializingBean {
	protected final Logger		logger = LoggerFactory.getLogger(getClass());
	protected final Charset		charset = Charset.forName("UTF-8");
	@Autowired
	protected AmqpAdmin			mAmqpAdmin;
	@Value("${rabbit.exchange}")
	protected String			exchange;
	@Value("${rabbit.prefetch.size}")
	protected int				prefetchSize;
	@Value("${rabbit.prefetch.count}")
	protected int				prefetchCount;

	public void onMessage(Message message, Channel channel) throws Exception {
		// QoS is reapplied on every message with global set to true, so the limits cover the whole
		// channel.
		channel.basicQos(prefetchSize, prefetchCount, true);
		JSONObject json = JSON.parseObject(new String(message.getBody(), charset));
		if (json == null || json.isEmpty()) { // 为空时确认
			channel.basicAck(deliveryTag(message), false);
			return;
		}
		// Non-empty messages are not acknowledged here, so any ack is left to onHandler.
		onHandler(message, channel, json);
	}

	protected abstract void onHandler(Message message, Channel channel, JSONObject json);

	protected static long deliveryTag(Message message) {
		return message.getMessageProperties().getDeliveryTag();
	}

}
