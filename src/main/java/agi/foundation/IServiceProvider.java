package agi.foundation;

/**
 * An object that provides services (interfaces) to others.
 */
public interface IServiceProvider
{
    /**
     * Gets the service object that implements the given type.
     *
     * @param serviceType The type of the service.
     * @return The service, or null when this provider does not offer it.
     */
    Object getService(Class<?> serviceType);
}
