/*
 * Builds a NotificationRepository for Dagger from a NotificationDao. get() asks the stored
 * provider for a DAO and passes it to newInstance, which calls the repository constructor. create
 * and the constructor only keep the provider.
 */
package app.di.factory;

import app.message.dao.NotificationDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class HelperInjectFactory implements Factory<NotificationRepository> {
  private final Provider<NotificationDao> notificationsDaoProvider;

  public HelperInjectFactory(Provider<NotificationDao> notificationsDaoProvider) {
    this.notificationsDaoProvider = notificationsDaoProvider;
  }

  @Override
  public NotificationRepository get() {
    // The provider is asked again on every call, so whether the DAO is shared depends on how that
    // provider is bound.
    return newInstance(notificationsDaoProvider.get());
  }

  public static HelperInjectFactory create(Provider<NotificationDao> notificationsDaoProvider) {
    return new HelperInjectFactory(notificationsDaoProvider);
  }

  public static NotificationRepository newInstance(NotificationDao notificationsDao) {
    return new NotificationRepository(notificationsDao);
  }
}
