package app.di.factory;

import app.message.dao.ChatDao2;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingleInjectFactory implements Factory<ChatMessageRepository> {
  private final Provider<ChatDao2> chatStoreProvider;

  public SingleInjectFactory(Provider<ChatDao2> chatStoreProvider) {
    this.chatStoreProvider = chatStoreProvider;
  }

  @Override
  public ChatMessageRepository get() {
    return newInstance(chatStoreProvider.get());
  }

  public static SingleInjectFactory create(Provider<ChatDao2> chatStoreProvider) {
    return new SingleInjectFactory(chatStoreProvider);
  }

  public static ChatMessageRepository newInstance(ChatDao2 chatStore) {
    return new ChatMessageRepository(chatStore);
  }
}
