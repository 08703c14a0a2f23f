/*
 * Runs one order step from start to finish. It fills an Application and passes it to KeyGenerator,
 * gets a Redis client from a properties file and takes a sequence number from OrderNo. It then
 * stores that number and reads it back, and prints what DataUtil.resData builds from the result.
 */
import com.taldabex.framework.common.basemodel.Application;
import com.taldabex.framework.common.redis.Client;
import com.taldabex.framework.common.redis.ClientFactory;
import com.taldabex.framework.common.redis.KeyGenerator;
import com.taldabex.framework.common.util.DataUtil;
import com.taldabex.framework.common.uuid.OrderNo;

import java.util.Map;

/**
 * A service's order step: number the order, keep it in Redis under the application's key prefix,
 * answer it in the response form. Every Redis call writes its trace line under logs/trace.
 */
public class Example {
	public static void main(String[] args) {
		Application application = new Application();
		application.setProductLine("shop");
		application.setApplicationName("orders");
		application.setModuleName("checkout");
		KeyGenerator.setApplication(application);

		Client redis = ClientFactory.getClient("example/redis.properties");
		String orderNo = OrderNo.getInstance().getSequenceNo();
		// The value is read back straight after this write, well inside the 600 given as expiry,
		// so the printed text is "created".
		redis.setex("order:" + orderNo, 600, "created");

		Map<String, Object> response = DataUtil.resData(200, "ok", orderNo + " " + redis.get("order:" + orderNo));
		System.out.println(response);
		System.exit(0);
	}
}
