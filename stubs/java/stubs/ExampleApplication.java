package stubs;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example host: a Spring Boot service that scans com.lc.ibps, so it gets the full filter chain of
 * OauthFilterInitialConfigure, and the stand-ins in this package.
 */
@SpringBootApplication(scanBasePackages = { "com.lc.ibps", "stubs" })
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
