package app.di.factory;

import app.message.dao.ChatDao;
import app.message.dao.MediaDao;
import app.message.dao.NotificationDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TripleInjectFactory implements Factory<EndDateRepository> {
  private final Provider<MediaDao> sessionStoreProvider;

  private final Provider<ChatDao> profileStoreProvider;

  private final Provider<NotificationDao> userRepositoryProvider;

  public TripleInjectFactory(Provider<MediaDao> sessionStoreProvider,
      Provider<ChatDao> profileStoreProvider,
      Provider<NotificationDao> userRepositoryProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.profileStoreProvider = profileStoreProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public EndDateRepository get() {
    return newInstance(sessionStoreProvider.get(), profileStoreProvider.get(), userRepositoryProvider.get());
  }

  public static TripleInjectFactory create(Provider<MediaDao> sessionStoreProvider,
      Provider<ChatDao> profileStoreProvider,
      Provider<NotificationDao> userRepositoryProvider) {
    return new TripleInjectFactory(sessionStoreProvider, profileStoreProvider, userRepositoryProvider);
  }

  public static EndDateRepository newInstance(MediaDao sessionStore, ChatDao profileStore,
      NotificationDao userRepository) {
    return new EndDateRepository(sessionStore, profileStore, userRepository);
  }
}
