package app.di.factory;

import app.message.dao.NotificationDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class HelperInjectFactory implements Factory<NotificationRepository> {
  private final Provider<NotificationDao> userRepositoryProvider;

  public HelperInjectFactory(Provider<NotificationDao> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public NotificationRepository get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static HelperInjectFactory create(Provider<NotificationDao> userRepositoryProvider) {
    return new HelperInjectFactory(userRepositoryProvider);
  }

  public static NotificationRepository newInstance(NotificationDao userRepository) {
    return new NotificationRepository(userRepository);
  }
}
