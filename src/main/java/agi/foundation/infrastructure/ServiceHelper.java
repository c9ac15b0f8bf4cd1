package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;

/**
 * Static helpers that get services from service providers.
 */
public final class ServiceHelper {
    private ServiceHelper() {}

    /**
     * Gets a service from a provider.
     *
     * @param serviceType The type of the service.
     * @param serviceProvider The provider.
     * @return The service.
     * @throws IllegalStateException When the provider is null or does not provide the service.
     */
    public static <T> T getService(TypeLiteral<T> serviceType, IServiceProvider serviceProvider) {
        T service = getService(serviceType, serviceProvider, false);
        if (service == null) {
            throw new IllegalStateException("The service " + serviceType.getRawType().getName() + " is not available.");
        }
        return service;
    }

    /**
     * Gets a service from a provider.
     *
     * @param serviceType The type of the service.
     * @param serviceProvider The provider.
     * @param exceptionMessage The message of the exception thrown when the service is not available.
     * @return The service.
     * @throws IllegalStateException When the provider is null or does not provide the service.
     */
    public static <T> T getService(TypeLiteral<T> serviceType, IServiceProvider serviceProvider, String exceptionMessage) {
        T service = getService(serviceType, serviceProvider, false);
        if (service == null) {
            throw new IllegalStateException(exceptionMessage);
        }
        return service;
    }

    /**
     * Gets a service from a provider.
     *
     * @param serviceType The type of the service.
     * @param serviceProvider The provider.
     * @param throwIfNotAvailable Whether to throw, rather than return null, when the service is not available.
     * @return The service, or null when it is not available and {@code throwIfNotAvailable} is false.
     * @throws IllegalStateException When the service is not available and {@code throwIfNotAvailable} is true.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(TypeLiteral<T> serviceType, IServiceProvider serviceProvider, boolean throwIfNotAvailable) {
        if (throwIfNotAvailable) {
            return getService(serviceType, serviceProvider);
        }
        return serviceProvider == null ? null : (T) serviceProvider.getService(serviceType.getRawType());
    }
}
