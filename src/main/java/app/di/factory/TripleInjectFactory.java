/*
 * Builds an EndDateRepository for Dagger from three DAOs: MediaDao, ChatDao and NotificationDao.
 * The three providers are stored at construction, and only read when get() is called. get() takes
 * one value from each provider and passes all three to newInstance, which calls the repository
 * constructor.
 */
package app.di.factory;

import app.message.dao.ChatDao;
import app.message.dao.MediaDao;
import app.message.dao.NotificationDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TripleInjectFactory implements Factory<EndDateRepository> {
  private final Provider<MediaDao> messagesDaoProvider;

  private final Provider<ChatDao> chatsDaoProvider;

  private final Provider<NotificationDao> notificationsDaoProvider;

  public TripleInjectFactory(Provider<MediaDao> messagesDaoProvider,
      Provider<ChatDao> chatsDaoProvider,
      Provider<NotificationDao> notificationsDaoProvider) {
    this.messagesDaoProvider = messagesDaoProvider;
    this.chatsDaoProvider = chatsDaoProvider;
    this.notificationsDaoProvider = notificationsDaoProvider;
  }

  @Override
  public EndDateRepository get() {
    // Java evaluates arguments left to right, so the providers are queried in the order MediaDao,
    // ChatDao, NotificationDao. That order matches the constructor's parameter order, so
    // reordering the arguments would pass the wrong DAO type to the wrong slot.
    return newInstance(messagesDaoProvider.get(), chatsDaoProvider.get(), notificationsDaoProvider.get());
  }

  public static TripleInjectFactory create(Provider<MediaDao> messagesDaoProvider,
      Provider<ChatDao> chatsDaoProvider,
      Provider<NotificationDao> notificationsDaoProvider) {
    return new TripleInjectFactory(messagesDaoProvider, chatsDaoProvider, notificationsDaoProvider);
  }

  /**
   * Lets a caller build the repository from DAOs it already holds, bypassing the providers.
   */
  public static EndDateRepository newInstance(MediaDao messagesDao, ChatDao chatsDao,
      NotificationDao notificationsDao) {
    return new EndDateRepository(messagesDao, chatsDao, notificationsDao);
  }
}
