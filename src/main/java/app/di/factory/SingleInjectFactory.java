/*
 * Builds a ChatMessageRepository for Dagger from a ChatDao2. get() pulls the DAO from
 * dateRequestDaoProvider and passes it to newInstance, which calls the repository constructor.
 */
package app.di.factory;

import app.message.dao.ChatDao2;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingleInjectFactory implements Factory<ChatMessageRepository> {
  private final Provider<ChatDao2> dateRequestDaoProvider;

  public SingleInjectFactory(Provider<ChatDao2> dateRequestDaoProvider) {
    this.dateRequestDaoProvider = dateRequestDaoProvider;
  }

  @Override
  public ChatMessageRepository get() {
    return newInstance(dateRequestDaoProvider.get());
  }

  public static SingleInjectFactory create(Provider<ChatDao2> dateRequestDaoProvider) {
    return new SingleInjectFactory(dateRequestDaoProvider);
  }

  /**
   * Builds the repository directly from a DAO the caller already holds, with no provider involved.
   */
  public static ChatMessageRepository newInstance(ChatDao2 dateRequestDao) {
    return new ChatMessageRepository(dateRequestDao);
  }
}
