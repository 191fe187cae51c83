package net.pelnovel.client;

/**
 * Marks a request DTO; T is the response class, which the client reads from this type argument.
 */
public interface IReturn<T> {
}
