/*
 * Loads sessions from Redis through its own Redisson client. A stored object is returned as is
 * when it is a RedisSession, copied into a new CjRedisSession when its class has RedisSession's
 * name but another class loader, and deleted when it is any other class. The main method prints
 * the class loader types of a CjRedisSession and of RedisSession.
 */
package com.brivinia.customer.product.start.redis;

import com.crimsonhexagon.rsm.RedisSession;
import com.crimsonhexagon.rsm.redisson.RedissonSessionClient;

import java.util.Objects;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.BeanUtils;

public class CjRedissonSessionClient extends RedissonSessionClient {

    private final RedissonClient redissonClient;

    public CjRedissonSessionClient(Config config) {
        super(config);
        // This second client, built from the same config, serves only the bucket reads in load.
        redissonClient = Redisson.create(config);
    }

    private final String redisSessionClassName = RedisSession.class.getName();

    @Override
    public RedisSession load(String id) {
        Object obj = redissonClient.getBucket(id).get();
        if (obj != null) {
            // isAssignableFrom also accepts subclasses such as CjRedisSession.
            if (RedisSession.class.isAssignableFrom(obj.getClass())) {
                return RedisSession.class.cast(obj);
            } else if (Objects.equals(redisSessionClassName, obj.getClass().getName())) {
                // Same session class loaded by another class loader: copy its properties into a local instance
                try {
                    RedisSession redisSession = CjRedisSession.class.newInstance();
                    // Spring copies each property that has a getter on the source and a setter on
                    // the target with the same name.
                    BeanUtils.copyProperties(obj, redisSession);
                    return redisSession;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                log.warn("Incompatible session class found in redis for session [" + id + "]: " + obj.getClass());
                delete(id);
            }
        }
        // Null covers a missing key, a deleted entry and a failed instantiation.
        return null;
    }

    public static void main(String[] args) throws IllegalAccessException, InstantiationException {
        RedisSession redisSession = CjRedisSession.class.newInstance();
        ClassLoader classLoader = redisSession.getClass().getClassLoader();
        System.out.println(classLoader.getClass().getName());
        System.out.println(RedisSession.class.getClassLoader().getClass().getName());

    }
}
